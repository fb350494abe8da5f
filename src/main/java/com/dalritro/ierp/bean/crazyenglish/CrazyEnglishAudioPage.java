package com.dalritro.ierp.bean.crazyenglish;

import java.util.List;

/**
 * The audio files of one Crazy English album.
 */
public class CrazyEnglishAudioPage {

	/**
	 * Unlike the other page beans there is no total; rows holds the album's audio files.
	 */
	private List<CrazyEnglishAudio> rows;

	public List<CrazyEnglishAudio> getRows() {
		return rows;
	}

	public void setRows(List<CrazyEnglishAudio> rows) {
		this.rows = rows;
	}

}
