package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The activity images shown on the home page.
 */
public class NetActImageParams {

	/**
	 * Not initialized here, so null until set; check before iterating.
	 */
	private List<NetActImage> rows;

	public List<NetActImage> getRows() {
		return rows;
	}

	public void setRows(List<NetActImage> rows) {
		this.rows = rows;
	}

}
