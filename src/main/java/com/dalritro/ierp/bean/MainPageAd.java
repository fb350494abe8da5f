package com.dalritro.ierp.bean;

/**
 * A banner ad: its image and the link a tap opens.
 */
public class MainPageAd {

	/**
	 * Base address that imgUrl is relative to; the image address is built from both.
	 */
	private String serverUrl;
	/**
	 * Image path, relative to serverUrl.
	 */
	private String imgUrl;
	/**
	 * Link with a redirect parameter that tells how it is opened.
	 */
	private String linkUrl;
	/**
	 * Used as the title of the web page the link opens.
	 */
	private String imgName;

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

	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * Keep the redirect parameter intact, since it decides how the link is opened.
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

}
