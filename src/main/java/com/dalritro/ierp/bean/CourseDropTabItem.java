package com.dalritro.ierp.bean;

/**
 * One option of a filter tab; id is sent as the tab's parameter value.
 */
public class CourseDropTabItem {

	/**
	 * Primitive int: a missing id in the answer reads as 0.
	 */
	private int id;
	private String text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
