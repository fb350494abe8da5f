/*
 * Extends BaseBean with a list of NetSpecialVideoCourseInfo entries as data, and setData stores
 * the given list reference, which getData returns unchanged.
 */
package com.dalritro.ierp.bean.topic;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.util.List;

/**
 * 专题视频数据
 */
public class TopicVideoData extends BaseBean {

	private List<NetSpecialVideoCourseInfo> data;

	public List<NetSpecialVideoCourseInfo> getData()
	{
		return data;
	}
	public void setData(List<NetSpecialVideoCourseInfo> data)
	{
		this.data = data;
	}
	
}
