/*
 * Extends BaseBean with one EventPage payload in data, which stays null until setData is called.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;

public class EventData extends BaseBean {
	private EventPage data;

	public EventPage getData() {
		return data;
	}
	public void setData(EventPage data) {
		this.data = data;
	}

}
