package com.dalritro.ierp.bean;

/**
 * Response wrapper whose data is the user's total points; boxed, so an absent total stays null.
 */
public class NetTotleIntegral extends BaseBean {

	/**
	 * Unboxing this into an int while null throws NullPointerException.
	 */
	private Integer data;

	public Integer getData() {
		return data;
	}

	public void setData(Integer data) {
		this.data = data;
	}

}
