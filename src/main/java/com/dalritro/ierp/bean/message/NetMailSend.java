/*
 * Extends BaseBean with one Mail object as its data payload.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 发送消息返回对象
 */
public class NetMailSend extends BaseBean
{
	private Mail data;

	public Mail getData()
	{
		return data;
	}

	public void setData(Mail data)
	{
		this.data = data;
	}
}
