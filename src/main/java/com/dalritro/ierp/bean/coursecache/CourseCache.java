package com.dalritro.ierp.bean.coursecache;

import unnamed.SlideViewHolder;

/**
 * A downloaded or queued course, stored in the local database, ordered by dowloadTime.
 * downStatus: 1 downloading, 2 done, 3 failed, 4 paused, 5 starting, 6 waiting.
 * It keeps the SlideView of its row.
 */
public class CourseCache extends SlideViewHolder {

	/**
	 * Primary key of the row.
	 */
	private int id;
	/**
	 * DownStatus carries the same courseId and topicId, which tie a progress event to this record.
	 */
	private String courseId;
	private String userId;
	private String url;
	private String courseTitle;
	/**
	 * Time the record was made, in milliseconds; the column name is spelled so in the queries.
	 */
	private String dowloadTime;
	/**
	 * Full address of the course image.
	 */
	private String image;
	/**
	 * Total bytes; with downloadSize it gives progress, e.g. 25 of 100 bytes is 25 percent. Guard
	 * against 0 before dividing.
	 */
	private long courseSize;
	private long downloadSize;
	/**
	 * Bytes loaded since the previous progress report.
	 */
	private long speedSize;
	private int downStatus;
	private int topicId;
	/**
	 * Reason of a failed download.
	 */
	private String message;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	/**
	 * Milliseconds as text; parse to long before ordering, as string order goes wrong when lengths
	 * differ.
	 */
	public void setDowloadTime(String dowloadTime) {
		this.dowloadTime = dowloadTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getCourseSize() {
		return courseSize;
	}

	public void setCourseSize(long courseSize) {
		this.courseSize = courseSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getSpeedSize() {
		return speedSize;
	}

	public void setSpeedSize(long speedSize) {
		this.speedSize = speedSize;
	}

	public int getDownStatus() {
		return downStatus;
	}

	/**
	 * Keep to the codes 1 to 6 listed above; 0, the default, matches none of them.
	 */
	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
