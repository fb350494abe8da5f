package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of collected or bought topics; total counts all of them on the server.
 */
public class TopicCollectionDataPage {

	private List<TopicCollectionItem> rows;
	/**
	 * Counts all collected or bought topics on the server, not just this page.
	 */
	private int total;

	public List<TopicCollectionItem> getRows() {
		return rows;
	}

	public void setRows(List<TopicCollectionItem> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
