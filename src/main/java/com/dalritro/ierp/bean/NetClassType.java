/*
 * Pairs BaseBean with a NetClassTypePageParam payload that starts explicitly null.
 */
package com.dalritro.ierp.bean;

public class NetClassType extends BaseBean {
	private NetClassTypePageParam data = null;

	public NetClassTypePageParam getData() {
		return data;
	}

	public void setData(NetClassTypePageParam data) {
		this.data = data;
	}

}
