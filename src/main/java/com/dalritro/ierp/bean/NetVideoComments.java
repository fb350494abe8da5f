/*
 * Adds a NetVideoCommentsPageParam payload to BaseBean, which stays null until setData is called.
 */
package com.dalritro.ierp.bean;

public class NetVideoComments extends BaseBean {

	private NetVideoCommentsPageParam data = null;

	public NetVideoCommentsPageParam getData() {
		return data;
	}

	public void setData(NetVideoCommentsPageParam data) {
		this.data = data;
	}
	
	
}
