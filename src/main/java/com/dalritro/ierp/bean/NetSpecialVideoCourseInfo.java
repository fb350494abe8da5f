/*
 * Holds one course's listing fields: ids, titles, teacher and school, server and play URLs, counts
 * and a price. Each field has a plain getter and setter with no checks. The class extends
 * SlideViewHolder and implements Serializable. The same type fills the lists in
 * NetHistoryVideoDetailByLocal, NetSpecialVideoRecommend and RelateCourse.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;

import unnamed.SlideViewHolder;

public class NetSpecialVideoCourseInfo extends SlideViewHolder implements Serializable {
	private String courseId;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int recommendFlag;
	private String recommendTime;
	/**
	 * Boxed Integer, so it can be null; unboxing a null length into an int throws
	 * NullPointerException.
	 */
	private Integer length;
	/**
	 * A String here, while RelateCourse holds its type id as an int, so matching the two needs a
	 * conversion.
	 */
	private String typeId;
	private String courseTitle;
	private String courseDescr;
	private String teacherName;
	/**
	 * serverUrl, playUrl and materialServerUrl are stored independently; nothing here joins them.
	 */
	private String serverUrl;
	/**
	 * Play and praise counts are Strings here, whereas VideoDetailBean keeps praiseTimes as an
	 * int, so arithmetic on them needs parsing first.
	 */
	private String playTimes;
	/**
	 * Kept as text, separate from the numeric length field; nothing here keeps the two in step.
	 */
	private String videoLength;
	private String school;
	private String imagePath;
	private String praiseTimes;
	private String playUrl;

	private String hierarchyRelationText;
	private String courseOrginName;
	private String subject;
	private String materialServerUrl;
	/**
	 * Float, defaulting to 0.0f; a price such as 0.1 is stored as the nearest float value, not
	 * exactly.
	 */
	private float rmbPrice;

	public int getRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(int recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	public String getRecommendTime() {
		return recommendTime;
	}

	public void setRecommendTime(String recommendTime) {
		this.recommendTime = recommendTime;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCourseDescr() {
		return courseDescr;
	}

	public void setCourseDescr(String courseDescr) {
		this.courseDescr = courseDescr;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getHierarchyRelationText() {
		return hierarchyRelationText;
	}

	public void setHierarchyRelationText(String hierarchyRelationText) {
		this.hierarchyRelationText = hierarchyRelationText;
	}

	public String getCourseOrginName() {
		return courseOrginName;
	}

	public void setCourseOrginName(String courseOrginName) {
		this.courseOrginName = courseOrginName;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getPraiseTimes() {
		return praiseTimes;
	}

	public void setPraiseTimes(String praiseTimes) {
		this.praiseTimes = praiseTimes;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public float getRmbPrice() {
		return rmbPrice;
	}

	public void setRmbPrice(float rmbPrice) {
		this.rmbPrice = rmbPrice;
	}

}
