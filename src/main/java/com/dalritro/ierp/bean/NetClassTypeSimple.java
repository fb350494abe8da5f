/*
 * Adds a NetClassTypeSimplePageParam payload to BaseBean, starting null until setData is called.
 */
package com.dalritro.ierp.bean;

public class NetClassTypeSimple extends BaseBean {
	private NetClassTypeSimplePageParam data = null;

	public NetClassTypeSimplePageParam getData() {
		return data;
	}

	public void setData(NetClassTypeSimplePageParam data) {
		this.data = data;
	}

}
