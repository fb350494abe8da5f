package com.dalritro.ierp.bean.article;

import com.dalritro.ierp.bean.BaseBean;

/**
 * Response wrapper whose data holds one ArticlePage.
 */
public class ArticleData extends BaseBean {

	/**
	 * Null when absent; read it only after getCode returns 0.
	 */
	private ArticlePage data;

	public ArticlePage getData() {
		return data;
	}

	public void setData(ArticlePage data) {
		this.data = data;
	}

}
