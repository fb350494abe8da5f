package com.dalritro.ierp.bean;

/**
 * A sort field of course select.
 */
public class CourseOrderField {

	/**
	 * Field name sent to the server.
	 */
	private String enField;
	/**
	 * Label shown to the user.
	 */
	private String strField;
	/**
	 * "1" for descending, "0" for ascending; the screen flips it on a repeated tap.
	 */
	private String orderFlag;

	public String getEnField() {
		return enField;
	}

	public void setEnField(String enField) {
		this.enField = enField;
	}

	public String getStrField() {
		return strField;
	}

	public void setStrField(String strField) {
		this.strField = strField;
	}

	public String getOrderFlag() {
		return orderFlag;
	}

	/**
	 * Holds the text "1" or "0" rather than a number, so compare with equals, not ==, when
	 * flipping it.
	 */
	public void setOrderFlag(String orderFlag) {
		this.orderFlag = orderFlag;
	}

}
