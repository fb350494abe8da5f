package com.dalritro.ierp.bean;

/**
 * Response wrapper whose data is a single int result.
 */
public class NetReturnInt extends BaseBean {

	/**
	 * Primitive, so an absent data reads as 0; check code first.
	 */
	private int data;

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

}
