/*
 * Carries a list of CourseOrderField that is null until set, so check it before iterating.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class NetCourseOrderField extends BaseBean {

	private List<CourseOrderField> data;

	public List<CourseOrderField> getData() {
		return data;
	}

	public void setData(List<CourseOrderField> data) {
		this.data = data;
	}

}
