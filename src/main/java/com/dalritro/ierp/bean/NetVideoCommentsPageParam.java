package com.dalritro.ierp.bean;

import java.util.List;

/**
 * One page of comments on a video; total counts all its comments.
 */
public class NetVideoCommentsPageParam {

	private List<VideoComments> rows;
	/**
	 * Primitive, so it reads 0 when absent; compare with the rows loaded to page on.
	 */
	private int total;

	public List<VideoComments> getRows() {
		return rows;
	}

	public void setRows(List<VideoComments> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
