package com.dalritro.ierp.bean.article;

import java.util.List;

/**
 * One page of articles; total counts all articles matching the request.
 */
public class ArticlePage {

	private List<ArticleItem> rows;
	/**
	 * Primitive, so a missing total reads as 0; compare with the rows loaded to page on.
	 */
	private int total;

	public List<ArticleItem> getRows() {
		return rows;
	}

	public void setRows(List<ArticleItem> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
