/*
 * Carries one VideoDetailBean payload, which stays null until set.
 */
package com.dalritro.ierp.bean;

public class NetVideoDetail extends BaseBean {

	private VideoDetailBean data = null;

	public VideoDetailBean getData() {
		return data;
	}

	public void setData(VideoDetailBean data) {
		this.data = data;
	}

}
