package com.dalritro.ierp.bean.box;

import java.util.List;

/**
 * One page of exam news items; total counts all items of the tag.
 */
public class EventPage {

	private List<EventItem> rows;
	/**
	 * Primitive, so it reads 0 when absent; it may exceed rows.size().
	 */
	private int total;

	public List<EventItem> getRows() {
		return rows;
	}

	public void setRows(List<EventItem> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
