/*
 * Extends BaseBean with a list of TopicClassifyItem entries, and setData keeps the given list
 * reference rather than a copy.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

public class TopicClassify extends BaseBean {
	private List<TopicClassifyItem> data;

	public List<TopicClassifyItem> getData() {
		return data;
	}
	public void setData(List<TopicClassifyItem> data) {
		this.data = data;
	}
	
}
