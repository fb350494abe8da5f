/*
 * Holds one comment on a topic as plain strings with getters and setters: the author's name, the
 * display time, the comment text, and the server base that the avatar path in imageUrl is relative
 * to. No field is checked or derived, and each stays null until set.
 */
package com.dalritro.ierp.bean.topic;

/**
 * A comment on a topic.
 */
public class TopicComment {

	private String userName;
	/**
	 * Kept as a ready-made string to show; no date parsing happens here.
	 */
	private String displayTime;
	private String commentContent;
	private String materialServerUrl;
	/**
	 * Avatar path of the author, relative to materialServerUrl.
	 */
	private String imageUrl;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
