package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of search results; total is boxed, so an absent total stays null.
 */
public class NetVideoSearchPageParam {

	private List<NetSpecialVideoCourseInfo> rows;
	/**
	 * Boxed unlike the other page totals; comparing it with an int unboxes it and throws if null.
	 */
	private Integer total;

	public List<NetSpecialVideoCourseInfo> getRows() {
		return rows;
	}

	public void setRows(List<NetSpecialVideoCourseInfo> rows) {
		this.rows = rows;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

}
