/*
 * Starts data as an empty ArrayList, so getData returns a non-null list unless setData is passed
 * null; the elements are NetSpecialVideoCourseInfo.
 */
package com.dalritro.ierp.bean;

import java.util.ArrayList;
import java.util.List;

public class NetHistoryVideoDetailByLocal extends BaseBean {

	private List<NetSpecialVideoCourseInfo> data = new ArrayList<NetSpecialVideoCourseInfo>();

	public List<NetSpecialVideoCourseInfo> getData() {
		return data;
	}

	public void setData(List<NetSpecialVideoCourseInfo> data) {
		this.data = data;
	}

}
