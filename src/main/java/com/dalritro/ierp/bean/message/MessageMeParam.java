package com.dalritro.ierp.bean.message;

import java.util.List;

/**
 * One page of messages about the user; total counts all of them.
 */
public class MessageMeParam {

	private List<MessageMe> rows;
	/**
	 * Counts all messages about the user; rows holds only this page.
	 */
	private int total;

	public List<MessageMe> getRows() {
		return rows;
	}

	public void setRows(List<MessageMe> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
