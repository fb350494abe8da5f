/*
 * Extends BaseBean with a NetMainPageVideoRecommendPageParam payload, which is null until setData
 * is called.
 */
package com.dalritro.ierp.bean;

public class NetMainPageVideoRecommend extends BaseBean {
	private NetMainPageVideoRecommendPageParam data = null;

	public NetMainPageVideoRecommendPageParam getData() {
		return data;
	}

	public void setData(NetMainPageVideoRecommendPageParam data) {
		this.data = data;
	}

}
