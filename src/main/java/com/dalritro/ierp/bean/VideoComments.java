/*
 * Holds one video comment as plain data: its author, its text and display time, its like count
 * with the current user's like flag, and the author's avatar address split into a server base and
 * a relative path.
 */
package com.dalritro.ierp.bean;

/**
 * A comment on a video.
 */
public class VideoComments {

	private String commentId;
	/**
	 * Author of the comment as an id, kept alongside the name in userName.
	 */
	private String userId;
	private String userName;
	private String comment;
	/**
	 * Time text kept as given; nothing here parses or formats it.
	 */
	private String displayTime;
	/**
	 * Number of likes.
	 */
	private int praise;
	/**
	 * Whether the current user has liked it.
	 */
	private boolean isPraise;
	/**
	 * Base address that imgUrl is relative to.
	 */
	private String serverUrl;
	/**
	 * Avatar path of the author, relative to serverUrl.
	 */
	private String imgUrl;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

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

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public boolean isPraise() {
		return isPraise;
	}

	/**
	 * Takes the flag as given; nothing here keeps it in step with the praise count.
	 */
	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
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

}
