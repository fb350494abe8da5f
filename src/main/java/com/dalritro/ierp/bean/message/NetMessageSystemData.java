/*
 * Extends BaseBean with a MessageSystemParam payload in data, and getData returns null until
 * setData has run.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 系统消息返回对象
 */
public class NetMessageSystemData extends BaseBean
{
	private MessageSystemParam data;

	public MessageSystemParam getData()
	{
		return data;
	}

	public void setData(MessageSystemParam data)
	{
		this.data = data;
	}

}
