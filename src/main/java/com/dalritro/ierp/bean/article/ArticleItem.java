/*
 * Holds one reading-list article as plain data: an int id, title and intro text, an image address
 * split into a server base and a relative path, and the base address of its detail page.
 */
package com.dalritro.ierp.bean.article;

/**
 * An article of the reading list.
 */
public class ArticleItem {

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int id;
	private String title;
	private String intro;
	private String serverUrl;
	/**
	 * Image path, relative to serverUrl.
	 */
	private String imgUrl;
	/**
	 * Base address of the detail page.
	 */
	private String viewUrl;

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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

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

	/**
	 * Returns only the base address; nothing here appends the id or any parameter.
	 */
	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

}
