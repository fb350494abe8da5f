/*
 * Pairs a CourseCache with an int command code and a message text, so one object describes one
 * download command. The four COMMOND_ constants give the codes 1 to 4, which the class's own
 * comments name as stop, start, remove one and remove all.
 */
package com.dalritro.ierp.bean.coursecache;

/**
 * 下载指令业务对象类
 * 
 */
public class DownCommond
{
	/** 停止当前任务指令 */
	public static final int COMMOND_STOP = 1;
	/** 开始当前任务指令 */
	public static final int COMMOND_START = 2;
	/** 删除当前任务指令 */
	public static final int COMMOND_REMOVE = 3;
	/** 删除全部任务指令 */
	public static final int COMMOND_REMOVE_ALL = 4;
	
	private CourseCache courseCache;
	private int commondStatus;
	private String message;
	
	public CourseCache getCourseCache()
	{
		return courseCache;
	}
	public void setCourseCache(CourseCache courseCache)
	{
		this.courseCache = courseCache;
	}
	public int getCommondStatus()
	{
		return commondStatus;
	}
	/**
	 * Any int is accepted and is not checked against the COMMOND_ constants, and an unset status
	 * reads 0, which matches none of them.
	 */
	public void setCommondStatus(int commondStatus)
	{
		this.commondStatus = commondStatus;
	}
	public String getMessage()
	{
		return message;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}	
}
