package com.dalritro.ierp.bean.db;

import unnamed.SlideViewHolder;

/**
 * A topic with cached courses, stored in the local database. It keeps the SlideView of its row.
 */
public class TBLTopic extends SlideViewHolder {

	/**
	 * Primary key of the row.
	 */
	private long id;
	/**
	 * Id of the topic on the server, kept apart from id, the local row key.
	 */
	private int topicId;
	private String title;
	private String imageUrl;
	/**
	 * The cached topics are listed by this column, newest first.
	 */
	private String downloadTime;

	public long getId() {
		return id;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

}
