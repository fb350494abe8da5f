/*
 * Extends BaseBean with a NetUserDetailData payload, null until set.
 */
package com.dalritro.ierp.bean;

public class NetUserDetail extends BaseBean {
	private NetUserDetailData data;

	public NetUserDetailData getData() {
		return data;
	}

	public void setData(NetUserDetailData data) {
		this.data = data;
	}

}
