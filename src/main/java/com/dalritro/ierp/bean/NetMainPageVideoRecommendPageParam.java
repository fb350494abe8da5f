package com.dalritro.ierp.bean;

import java.util.List;

/**
 * The courses recommended on the home page.
 */
public class NetMainPageVideoRecommendPageParam {

	/**
	 * Not initialized here, so null until set; check before iterating.
	 */
	private List<NetSpecialVideoCourseInfo> rows;

	public List<NetSpecialVideoCourseInfo> getRows() {
		return rows;
	}

	public void setRows(List<NetSpecialVideoCourseInfo> rows) {
		this.rows = rows;
	}

}
