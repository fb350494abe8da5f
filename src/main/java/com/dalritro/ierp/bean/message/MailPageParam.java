package com.dalritro.ierp.bean.message;

import java.util.List;

/**
 * One page of mails; total counts all mails of the user.
 */
public class MailPageParam {

	private List<Mail> rows;
	/**
	 * Counts all mails of the user, so it can exceed the size of rows.
	 */
	private int total;

	public List<Mail> getRows() {
		return rows;
	}

	public void setRows(List<Mail> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
