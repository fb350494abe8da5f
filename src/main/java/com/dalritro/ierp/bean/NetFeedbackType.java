package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Response wrapper whose data is the list of feedback types.
 */
public class NetFeedbackType extends BaseBean {

	/**
	 * Null when absent; read it only after getCode returns 0.
	 */
	private List<FeedbackType> data;

	public List<FeedbackType> getData() {
		return data;
	}

	public void setData(List<FeedbackType> data) {
		this.data = data;
	}

}
