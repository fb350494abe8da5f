package com.dalritro.ierp.bean;

import java.io.Serializable;

/**
 * A watch history record: the course, when it was last played and how far.
 * Held by HistorySectionItem, which is Serializable, so it is too.
 */
public class NetHistoryBean implements Serializable {

	/**
	 * Any field added here must itself be Serializable, or writing out the holding
	 * HistorySectionItem fails with NotSerializableException.
	 */
	private String courseId;
	/**
	 * Text in the form yyyy-MM-dd HH:mm:ss; the list groups by its date part.
	 */
	private String playDate;
	/**
	 * Boxed, so it stays null when the record has no position; unboxing null throws.
	 */
	private Integer playedSeconds;
	private NetSpecialVideoCourseInfo vc;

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

	public NetSpecialVideoCourseInfo getVc() {
		return vc;
	}

	public void setVc(NetSpecialVideoCourseInfo vc) {
		this.vc = vc;
	}

}
