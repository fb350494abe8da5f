/*
 * Holds one course's detail fields, including collect and praise counters, a preview length, a
 * topic id and a size, with plain getters and setters and no validation. It is the payload of
 * NetVideoDetail and implements Serializable. Its fields are all Strings and primitives, so none
 * of them blocks Java serialization.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;

public class VideoDetailBean implements Serializable {
	private String courseId;
	private String courseTitle;
	private String courseDescr;

	private String typeId;
	private String hierarchyRelationText;
	/**
	 * serverUrl and playUrl are separate Strings; nothing here combines them.
	 */
	private String serverUrl;
	private String playUrl;
	private String videoLength;
	private String teacherName;
	private String school;
	private String playTimes;
	private String imagePath;
	private int collectFlag;
	/**
	 * An int here but a String in NetSpecialVideoCourseInfo, so copying between the two needs a
	 * conversion.
	 */
	private int praiseTimes;
	/**
	 * preVideoLen, topicId and collectNum are primitives, so any value never set reads as 0.
	 */
	private int preVideoLen;
	private int topicId;

	private int collectNum;

	/**
	 * A long, so sizes above Integer.MAX_VALUE (2147483647) fit; it is set through setCourseSize,
	 * whose parameter is named size.
	 */
	private long courseSize;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public long getCourseSize() {
		return courseSize;
	}

	public void setCourseSize(long size) {
		this.courseSize = size;
	}

	public String getCourseDescr() {
		return courseDescr;
	}

	public void setCourseDescr(String courseDescr) {
		this.courseDescr = courseDescr;
	}

	public int getPreVideoLen() {
		return preVideoLen;
	}

	public void setPreVideoLen(int preVideoLen) {
		this.preVideoLen = preVideoLen;
	}

	public int getCollectFlag() {
		return collectFlag;
	}

	/**
	 * Returns the same int as getCollectFlag despite the is prefix, so callers may use either
	 * name.
	 */
	public int isCollectFlag() {
		return collectFlag;
	}

	public void setCollectFlag(int collectFlag) {
		this.collectFlag = collectFlag;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getHierarchyRelationText() {
		return hierarchyRelationText;
	}

	public void setHierarchyRelationText(String hierarchyRelationText) {
		this.hierarchyRelationText = hierarchyRelationText;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	
	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPraiseTimes() {
		return praiseTimes;
	}

	public void setPraiseTimes(int praiseTimes) {
		this.praiseTimes = praiseTimes;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

}
