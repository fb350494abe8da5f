/*
 * Extends BaseBean with a NetCollectionPageParam payload that stays null until set.
 */
package com.dalritro.ierp.bean;

public class NetCollection extends BaseBean {

	private NetCollectionPageParam data;

	public NetCollectionPageParam getData() {
		return data;
	}

	public void setData(NetCollectionPageParam data) {
		this.data = data;
	}

}
