/*
 * Carries one VideoComments payload, the same type NetReplyUp holds.
 */
package com.dalritro.ierp.bean;

public class NetVideoCommentsSubmit extends BaseBean {

	private VideoComments data;

	public VideoComments getData() {
		return data;
	}

	public void setData(VideoComments data) {
		this.data = data;
	}

}
