/*
 * Extends BaseBean with a NetHistoryPageParam payload, null until set.
 */
package com.dalritro.ierp.bean;

public class NetHistory extends BaseBean {
	private NetHistoryPageParam data;

	public NetHistoryPageParam getData() {
		return data;
	}

	public void setData(NetHistoryPageParam data) {
		this.data = data;
	}

}
