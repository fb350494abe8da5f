/*
 * Extends BaseBean with a NetVideoSearchPageParam payload, which is null until set.
 */
package com.dalritro.ierp.bean;

public class NetVideoSearch extends BaseBean {

	private NetVideoSearchPageParam data = null;

	public NetVideoSearchPageParam getData() {
		return data;
	}

	public void setData(NetVideoSearchPageParam data) {
		this.data = data;
	}
		
}
