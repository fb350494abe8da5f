/*
 * Carries one VideoUpBean payload, null until set.
 */
package com.dalritro.ierp.bean;

public class NetVideoUp extends BaseBean {

	private VideoUpBean data = null;

	public VideoUpBean getData() {
		return data;
	}

	public void setData(VideoUpBean data) {
		this.data = data;
	}

}
