package com.dalritro.ierp.bean;

/**
 * Response wrapper of a verify code request; its data is only forwarded.
 */
public class NetRequestVCode extends BaseBean {

	/**
	 * Typed Object: cast only after checking what the parser produced.
	 */
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
