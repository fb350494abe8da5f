package com.dalritro.ierp.bean;

import unnamed.SlideViewHolder;

/**
 * A collected video: the course id and the course itself. It keeps the SlideView of its row.
 */
public class NetCollectionBean extends SlideViewHolder {

	/**
	 * Null until set, since this class gives no field a starting value.
	 */
	private String courseId;
	private NetSpecialVideoCourseInfo vc;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public NetSpecialVideoCourseInfo getVc() {
		return vc;
	}

	public void setVc(NetSpecialVideoCourseInfo vc) {
		this.vc = vc;
	}

}
