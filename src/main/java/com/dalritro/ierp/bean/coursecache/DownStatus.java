package com.dalritro.ierp.bean.coursecache;

/**
 * Progress of the running download, posted on the event bus by the download service.
 * status takes the same values as CourseCache.downStatus.
 */
public class DownStatus {

	private String courseId;
	private int topicId;
	private int status;
	private long currentSize;
	/**
	 * Total size; currentSize over it gives progress, e.g. 512 of 2048 bytes is 25 percent. Guard
	 * against 0 before dividing.
	 */
	private long totleSize;
	/**
	 * Bytes loaded since the previous report.
	 */
	private long speedSize;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}

	public long getTotleSize() {
		return totleSize;
	}

	public void setTotleSize(long totleSize) {
		this.totleSize = totleSize;
	}

	public long getSpeedSize() {
		return speedSize;
	}

	/**
	 * A count per report, not per second; divide by the time between reports for a rate.
	 */
	public void setSpeedSize(long speedSize) {
		this.speedSize = speedSize;
	}

}
