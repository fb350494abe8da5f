/*
 * Adds a MainPageAdData payload to BaseBean; data stays null until setData is called.
 */
package com.dalritro.ierp.bean;

/**
 * 首页广告宣传
 */
public class NetMainPageAdBean extends BaseBean {

	private MainPageAdData data = null;

	public MainPageAdData getData() {
		return data;
	}

	public void setData(MainPageAdData data) {
		this.data = data;
	}

}
