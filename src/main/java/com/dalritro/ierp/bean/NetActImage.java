package com.dalritro.ierp.bean;

/**
 * The activity image of the home page.
 */
public class NetActImage {

	/**
	 * Base address that imgUrl is relative to; join both for the image address.
	 */
	private String serverUrl;
	/**
	 * Image path, relative to serverUrl.
	 */
	private String imgUrl;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
