/*
 * Extends BaseBean with a MessageMeParam payload in data, and getData returns null until setData
 * has run.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 与我相关消息返回对象
 */
public class NetMessageMeData extends BaseBean
{
	private MessageMeParam data;

	public MessageMeParam getData()
	{
		return data;
	}

	public void setData(MessageMeParam data)
	{
		this.data = data;
	}

}
