package com.dalritro.ierp.bean.crazyenglish;

/**
 * An audio file of a Crazy English album.
 */
public class CrazyEnglishAudio {

	private String filename;
	/**
	 * Base address that downloadUrl is relative to; join both before playing or downloading.
	 */
	private String serverUrl;
	/**
	 * Path of the audio, relative to serverUrl.
	 */
	private String downloadUrl;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
