package com.dalritro.ierp.bean;

/**
 * An entry of the comment menu: the name shown and the action sent back.
 */
public class ReplyMenu {

	private String menuName;
	/**
	 * Sent back on a tap; menuName is display text only, so match actions on this field.
	 */
	private String menuAction;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(String menuAction) {
		this.menuAction = menuAction;
	}

}
