package com.dalritro.ierp.bean.topic;

/**
 * A topic classification: value is sent as the filter, text shown.
 */
public class TopicClassifyItem {

	/**
	 * Sent to the server as the filter; text is what the user sees.
	 */
	private String value;
	private String text;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
