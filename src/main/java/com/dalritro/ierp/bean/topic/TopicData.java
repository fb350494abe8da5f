/*
 * Extends BaseBean with a TopicDataPage as its data payload, which is null until setData is
 * called.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

public class TopicData extends BaseBean {
	private TopicDataPage data;

	public TopicDataPage getData() {
		return data;
	}
	public void setData(TopicDataPage data) {
		this.data = data;
	}
}
