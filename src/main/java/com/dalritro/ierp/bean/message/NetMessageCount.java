/*
 * Extends BaseBean and nests one MessageCount as data, so the four counters are reached through
 * getData().
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 网络消息数目对象
 */
public class NetMessageCount extends BaseBean
{
	private MessageCount data;

	public MessageCount getData()
	{
		return data;
	}

	public void setData(MessageCount data)
	{
		this.data = data;
	}

}
