package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of watch history records; total counts all records on the server.
 */
public class NetHistoryPageParam {

	private List<NetHistoryBean> rows;
	/**
	 * Primitive, so an answer without a total leaves it at 0.
	 */
	private int total;

	public List<NetHistoryBean> getRows() {
		return rows;
	}

	public void setRows(List<NetHistoryBean> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
