package com.dalritro.ierp.bean;

/**
 * Envelope of every server answer: code 0 means success, any other code is an error described
 * by message. Subclasses add the data of their call.
 */
public class BaseBean {

	/**
	 * A primitive, so an answer lacking this field leaves 0, the success code.
	 */
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
