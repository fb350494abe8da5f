/*
 * Groups NetSpecialVideoCourseInfo entries under a type text and an int type id for
 * NetRelateCourse. videoList is null until set, and typeId_ is an int, unlike the course's String
 * typeId.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class RelateCourse {

	private String typeText_;
	private int typeId_;
	private List<NetSpecialVideoCourseInfo> videoList;

	public String getTypeText_() {
		return typeText_;
	}

	public void setTypeText_(String typeText_) {
		this.typeText_ = typeText_;
	}

	public int getTypeId_() {
		return typeId_;
	}

	public void setTypeId_(int typeId_) {
		this.typeId_ = typeId_;
	}

	public List<NetSpecialVideoCourseInfo> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<NetSpecialVideoCourseInfo> videoList) {
		this.videoList = videoList;
	}

}
