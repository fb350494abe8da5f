package com.dalritro.ierp.bean.courseselect;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

/**
 * Response wrapper whose data is the list of grades, each with its subjects.
 */
public class NetGradeData extends BaseBean {

	/**
	 * Null when absent; read it only after getCode returns 0.
	 */
	private List<Grade> data;

	public List<Grade> getData() {
		return data;
	}

	public void setData(List<Grade> data) {
		this.data = data;
	}

}
