/*
 * Holds unread-message counters: an in-site count, a system count, a personal count and a total.
 * Because it implements Serializable, the counts can be written out with Java serialization.
 */
package com.dalritro.ierp.bean.message;

import java.io.Serializable;

/**
 * 未读消息数目对象
 * 
 */
public class MessageCount implements Serializable
{
	private int instationCount;
	/**
	 * total is set on its own and is not computed from the other three counts, so it equals their
	 * sum only if the setter is given that value.
	 */
	private int total;
	private int systemCount;
	private int personalCount;
	
	public int getInstationCount()
	{
		return instationCount;
	}
	public void setInstationCount(int instationCount)
	{
		this.instationCount = instationCount;
	}
	public int getTotal()
	{
		return total;
	}
	public void setTotal(int total)
	{
		this.total = total;
	}
	public int getSystemCount()
	{
		return systemCount;
	}
	public void setSystemCount(int systemCount)
	{
		this.systemCount = systemCount;
	}
	public int getPersonalCount()
	{
		return personalCount;
	}
	public void setPersonalCount(int personalCount)
	{
		this.personalCount = personalCount;
	}
}
