package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The categories shown on the home page.
 */
public class NetClassTypeSimplePageParam {

	/**
	 * Not initialized here, so null until set; check before iterating.
	 */
	private List<ClassTypeSimpleBean> rows;

	public List<ClassTypeSimpleBean> getRows() {
		return rows;
	}

	public void setRows(List<ClassTypeSimpleBean> rows) {
		this.rows = rows;
	}

}
