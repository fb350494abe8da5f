package com.dalritro.ierp.bean.crazyenglish;

import java.util.List;

/**
 * One page of Crazy English albums; total counts all albums.
 */
public class CrazyEnglishAlbumPage {

	private List<CrazyEnglishAlbum> rows;
	/**
	 * Primitive, so a missing total reads as 0; compare with the rows loaded to page on.
	 */
	private int total;

	public List<CrazyEnglishAlbum> getRows() {
		return rows;
	}

	public void setRows(List<CrazyEnglishAlbum> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
