package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of topics; total counts all topics matching the filter.
 */
public class TopicDataPage {

	private List<TopicItem> rows;
	/**
	 * Counts every topic matching the filter, across all pages.
	 */
	private int total;

	public List<TopicItem> getRows() {
		return rows;
	}

	public void setRows(List<TopicItem> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
