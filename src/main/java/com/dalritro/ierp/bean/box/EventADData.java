/*
 * Carries a list of MainPageAd entries as its data payload on top of BaseBean, and stores and
 * returns that list reference as given.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.MainPageAd;

import java.util.List;

public class EventADData extends BaseBean {
	private List<MainPageAd> data;

	public List<MainPageAd> getData() {
		return data;
	}
	public void setData(List<MainPageAd> data) {
		this.data = data;
	}
}
