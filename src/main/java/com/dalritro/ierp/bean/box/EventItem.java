/*
 * Holds one exam news item as plain data: an int id, title, intro, publish date text and the base
 * address of its detail page, each with a plain getter and setter.
 */
package com.dalritro.ierp.bean.box;

/**
 * An exam news item.
 */
public class EventItem {

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int id;
	private String title;
	private String intro;
	/**
	 * The list shows its first 11 characters.
	 */
	private String publishDate;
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

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

}
