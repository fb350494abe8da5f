/*
 * Adds a NetSpecialVideoPageParam payload to BaseBean, which stays null until setData is called.
 */
package com.dalritro.ierp.bean;

/**
 * 专家讲堂
 */
public class NetSpecialVideo extends BaseBean {

	private NetSpecialVideoPageParam data = null;

	public NetSpecialVideoPageParam getData() {
		return data;
	}

	public void setData(NetSpecialVideoPageParam data) {
		this.data = data;
	}

}
