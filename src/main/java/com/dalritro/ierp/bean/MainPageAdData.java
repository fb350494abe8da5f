package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The banner ads shown on the home page.
 */
public class MainPageAdData {

	/**
	 * Not initialized here, so null until set; check before iterating.
	 */
	private List<MainPageAd> rows;

	public List<MainPageAd> getRows() {
		return rows;
	}

	public void setRows(List<MainPageAd> rows) {
		this.rows = rows;
	}

}
