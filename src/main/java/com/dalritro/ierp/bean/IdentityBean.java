package com.dalritro.ierp.bean;

/**
 * One choice of a select list: value is what is stored, text what is shown.
 */
public class IdentityBean {

	/**
	 * UserDetailBean's sex and identity fields hold this value, not the text.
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
