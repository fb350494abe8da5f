/*
 * Carries a list of RelateCourse groups that is null until set.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class NetRelateCourse extends BaseBean {

	private List<RelateCourse> data;

	public List<RelateCourse> getData() {
		return data;
	}

	public void setData(List<RelateCourse> data) {
		this.data = data;
	}
	
	
}
