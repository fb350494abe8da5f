/*
 * Extends BaseBean with one CrazyEnglishAudioPage payload in data, which is null until setData
 * runs.
 */
package com.dalritro.ierp.bean.crazyenglish;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 疯狂英语音频返回对象类
 *
 */
public class CrazyEnglishAudioResponse extends BaseBean
{
	private CrazyEnglishAudioPage data;

	public CrazyEnglishAudioPage getData()
	{
		return data;
	}
	public void setData(CrazyEnglishAudioPage data)
	{
		this.data = data;
	}

}
