package com.dalritro.ierp.bean.message;

/**
 * A comment that concerns the user: a reply on one of the user's courses or comments.
 */
public class MessageMe {

	private String userId;
	private String userName;
	private String comment;
	/**
	 * Kept as the text the server sends; nothing here parses it.
	 */
	private String commentTime;
	/**
	 * Base address for imgUrl; the two are joined to load the author's avatar.
	 */
	private String serverUrl;
	/**
	 * Avatar path of the author, relative to serverUrl.
	 */
	private String imgUrl;
	/**
	 * Title of the course the comment was made on.
	 */
	private String courseTitle;
	/**
	 * File name of the course video, spelled so by the server.
	 */
	private String courseOrignName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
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

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCourseOrignName() {
		return courseOrignName;
	}

	public void setCourseOrignName(String courseOrignName) {
		this.courseOrignName = courseOrignName;
	}

}
