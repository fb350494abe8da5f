package com.dalritro.ierp.bean.version;

/**
 * A newer version of the app; a non-null downloadUrl means an update is offered.
 */
public class NewVerInfo {

	private String versionName;
	private String updateMsg;
	/**
	 * Null means no update is offered, whatever versionName and updateMsg hold.
	 */
	private String downloadUrl;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
