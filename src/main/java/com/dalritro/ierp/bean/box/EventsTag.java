package com.dalritro.ierp.bean.box;

/**
 * A tag of the exam news; each tag is one tab.
 */
public class EventsTag {

	/**
	 * Primitive; a missing value reads as 0.
	 */
	private int value;
	private String text;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
