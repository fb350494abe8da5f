package com.dalritro.ierp.bean;

/**
 * Response wrapper for calls whose data is not read; callers only forward it.
 */
public class NetSimpleObject extends BaseBean {

	/**
	 * Typed Object, so any JSON shape fits; nothing here checks it.
	 */
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
