/*
 * Extends BaseBean with a TopicCommentDataPage as its data payload, and getData returns null until
 * setData runs.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 专题评论对象
 */
public class TopicCommentData extends BaseBean {

	private TopicCommentDataPage data;
	
	public TopicCommentDataPage getData()
	{
		return data;
	}
	public void setData(TopicCommentDataPage data)
	{
		this.data = data;
	}
}
