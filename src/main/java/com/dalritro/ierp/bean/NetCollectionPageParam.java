package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of collected videos; total counts all collections on the server.
 */
public class NetCollectionPageParam {

	private List<NetCollectionBean> rows;
	/**
	 * Compare with the number loaded so far to tell whether another page remains.
	 */
	private int total;

	public List<NetCollectionBean> getRows() {
		return rows;
	}

	public void setRows(List<NetCollectionBean> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
