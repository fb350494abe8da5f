/*
 * Carries a list of Integral that is null until set, so check before iterating.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class NetIntegral extends BaseBean {

	private List<Integral> data;

	public List<Integral> getData() {
		return data;
	}

	public void setData(List<Integral> data) {
		this.data = data;
	}
	
}
