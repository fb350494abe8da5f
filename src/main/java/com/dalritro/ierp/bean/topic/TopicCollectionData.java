/*
 * Extends BaseBean with a TopicCollectionDataPage as its data payload, and getData returns null
 * until setData runs.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

public class TopicCollectionData extends BaseBean {

	/** 收藏的专题分页数据类 */
	private TopicCollectionDataPage data;
	
	public TopicCollectionDataPage getData()
	{
		return data;
	}
	public void setData(TopicCollectionDataPage data)
	{
		this.data = data;
	}
	
}
