/*
 * Holds one system message's content and date as plain strings, each null until its setter runs.
 */
package com.dalritro.ierp.bean.message;

/**
 * A system message.
 */
public class MessageSystem {

	private String content;
	private String date;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
