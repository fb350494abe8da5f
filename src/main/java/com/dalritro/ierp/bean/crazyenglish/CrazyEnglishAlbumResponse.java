/*
 * Extends BaseBean with one CrazyEnglishAlbumPage payload in data, which is null until setData
 * runs.
 */
package com.dalritro.ierp.bean.crazyenglish;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 疯狂英语专辑返回对象类
 *
 */
public class CrazyEnglishAlbumResponse extends BaseBean
{
	private CrazyEnglishAlbumPage data;

	public CrazyEnglishAlbumPage getData()
	{
		return data;
	}
	public void setData(CrazyEnglishAlbumPage data)
	{
		this.data = data;
	}

}
