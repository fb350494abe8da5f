/*
 * Extends BaseBean with one NetActImageParams payload, null until set.
 */
package com.dalritro.ierp.bean;

public class NetActImageResult extends BaseBean {

	private NetActImageParams data;

	public NetActImageParams getData() {
		return data;
	}

	public void setData(NetActImageParams data) {
		this.data = data;
	}

}
