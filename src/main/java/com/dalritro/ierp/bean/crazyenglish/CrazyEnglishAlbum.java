/*
 * Holds one album as plain data: an int id, title, issue text and a cover address split into a
 * server base and a relative path.
 */
package com.dalritro.ierp.bean.crazyenglish;

/**
 * A Crazy English album (one issue).
 */
public class CrazyEnglishAlbum {

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int id;
	private String title;
	/**
	 * Issue is kept as text, separate from the title.
	 */
	private String issue;
	private String serverUrl;
	/**
	 * Cover path, relative to serverUrl.
	 */
	private String imageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
