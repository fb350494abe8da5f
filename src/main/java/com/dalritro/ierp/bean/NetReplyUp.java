/*
 * Carries one VideoComments payload, the same type NetVideoCommentsSubmit holds.
 */
package com.dalritro.ierp.bean;

public class NetReplyUp extends BaseBean {

	private VideoComments data = null;

	public VideoComments getData() {
		return data;
	}

	public void setData(VideoComments data) {
		this.data = data;
	}
	
}
