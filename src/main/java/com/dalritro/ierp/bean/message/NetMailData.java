/*
 * Extends BaseBean with a MailPageParam payload in data, which is null until setData is called.
 */
package com.dalritro.ierp.bean.message;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 站内信网络对象
 */
public class NetMailData extends BaseBean
{
	private MailPageParam data;

	public MailPageParam getData()
	{
		return data;
	}

	public void setData(MailPageParam data)
	{
		this.data = data;
	}

}
