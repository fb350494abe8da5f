/*
 * Wraps a single list of courses under rows; the field stays null until setRows is called.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of expert lecture courses.
 */
public class NetSpecialVideoPageParam {

	private List<NetSpecialVideoCourseInfo> rows;

	public List<NetSpecialVideoCourseInfo> getRows() {
		return rows;
	}

	public void setRows(List<NetSpecialVideoCourseInfo> rows) {
		this.rows = rows;
	}

}
