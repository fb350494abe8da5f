package com.dalritro.ierp.bean;

import java.util.List;

/**
 * A filter tab of course select: key is the request parameter, valueList its options.
 */
public class CourseDropTab {

	private String key;
	private String name;
	/**
	 * The choices offered under this tab; selectItem, once set by the screen, should be one of
	 * them.
	 */
	private List<CourseDropTabItem> valueList;
	/**
	 * The option the user chose on this tab; null when none. Set by the screen, not by the server.
	 */
	private CourseDropTabItem selectItem;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CourseDropTabItem> getValueList() {
		return valueList;
	}

	public void setValueList(List<CourseDropTabItem> valueList) {
		this.valueList = valueList;
	}

	public CourseDropTabItem getSelectItem() {
		return selectItem;
	}

	/**
	 * Pass null to clear the choice on this tab.
	 */
	public void setSelectItem(CourseDropTabItem selectItem) {
		this.selectItem = selectItem;
	}

}
