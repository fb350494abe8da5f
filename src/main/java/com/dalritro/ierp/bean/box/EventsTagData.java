/*
 * Extends BaseBean with a list of EventsTag entries as data, and getData returns the stored list
 * itself, not a copy.
 */
package com.dalritro.ierp.bean.box;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

public class EventsTagData extends BaseBean {
	private List<EventsTag> data;

	public List<EventsTag> getData() {
		return data;
	}
	public void setData(List<EventsTag> data) {
		this.data = data;
	}
	
}
