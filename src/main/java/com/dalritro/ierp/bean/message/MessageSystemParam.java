package com.dalritro.ierp.bean.message;

import java.util.List;

/**
 * One page of system messages; total counts all of them.
 */
public class MessageSystemParam {

	private List<MessageSystem> rows;
	/**
	 * Total over all system messages, not the length of rows.
	 */
	private int total;

	public List<MessageSystem> getRows() {
		return rows;
	}

	public void setRows(List<MessageSystem> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
