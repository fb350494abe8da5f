/*
 * Holds three String fields, a flag, a play count and a course id, with plain accessors. It is the
 * payload of NetVideoUp, and its play count is text, as in NetSpecialVideoCourseInfo.
 */
package com.dalritro.ierp.bean;

public class VideoUpBean {

	private String flag;
	private String playTimes;
	private String courseId;
	
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getPlayTimes() {
		return playTimes;
	}
	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	
	
}
