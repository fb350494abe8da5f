package com.dalritro.ierp.bean;

/**
 * Clicks on one hub tile on one day, kept as JSON in the preferences until uploaded.
 */
public class ClickCount {

	/**
	 * With type, picks out one record, since each record covers one tile on one day.
	 */
	private String date;
	/**
	 * Index of the tile.
	 */
	private int type;
	private int count;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
