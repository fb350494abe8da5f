/*
 * Records a course's play position. playedSeconds is a boxed Integer, so it may be null, and
 * unboxing it while null throws NullPointerException.
 */
package com.dalritro.ierp.bean;

public class VideoPlayProgress {
	private String courseId; // 视频课程 id
	private String playDate; // 最后一次播放时间
	private Integer playedSeconds; // 当前播放秒数

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getPlayDate() {
		return playDate;
	}

	public void setPlayDate(String playDate) {
		this.playDate = playDate;
	}

	public Integer getPlayedSeconds() {
		return playedSeconds;
	}

	public void setPlayedSeconds(Integer playedSeconds) {
		this.playedSeconds = playedSeconds;
	}

}
