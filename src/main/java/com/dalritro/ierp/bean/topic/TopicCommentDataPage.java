package com.dalritro.ierp.bean.topic;

import java.util.List;

/**
 * One page of comments on a topic; total counts all its comments.
 */
public class TopicCommentDataPage {

	private List<TopicComment> rows;
	/**
	 * All comments on the topic; rows holds only the current page.
	 */
	private int total;

	public List<TopicComment> getRows() {
		return rows;
	}

	public void setRows(List<TopicComment> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
