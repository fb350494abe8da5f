package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The category tree: rows are the top level categories, each with its children.
 */
public class NetClassTypePageParam {

	/**
	 * Top level only; deeper levels hang from each node's children.
	 */
	private List<ClassTypeBean> rows;

	public List<ClassTypeBean> getRows() {
		return rows;
	}

	public void setRows(List<ClassTypeBean> rows) {
		this.rows = rows;
	}

}
