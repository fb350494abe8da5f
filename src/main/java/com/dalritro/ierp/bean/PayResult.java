package com.dalritro.ierp.bean;

/**
 * The outcome of a WeChat payment, posted on the event bus; 1 means paid.
 */
public class PayResult {

	/**
	 * Starts at 0, so an unset result never reads as paid.
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
