/*
 * Carries a list of CourseDropTab that stays null until setData, so check it before iterating.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class NetCourseDropTab extends BaseBean {

	private List<CourseDropTab> data;

	public List<CourseDropTab> getData() {
		return data;
	}

	public void setData(List<CourseDropTab> data) {
		this.data = data;
	}

}
