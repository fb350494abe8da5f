package com.dalritro.ierp.bean;

/**
 * A search keyword kept in the local database; date is the time of the last search in milliseconds.
 */
public class SearchHistoryItem {

	/**
	 * Primary key of the row.
	 */
	private int id;
	private String key;
	/**
	 * Milliseconds kept as text; parse to long before comparing two dates.
	 */
	private String date;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
