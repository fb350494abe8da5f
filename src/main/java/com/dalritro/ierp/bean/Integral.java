/*
 * Carries one points entry as three independent fields with plain getters and setters; nothing
 * here derives or checks a value.
 */
package com.dalritro.ierp.bean;

/**
 * One line of the points list.
 */
public class Integral {

	private String pointName;
	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int point;
	private String clearRecycleText;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getClearRecycleText() {
		return clearRecycleText;
	}

	public void setClearRecycleText(String clearRecycleText) {
		this.clearRecycleText = clearRecycleText;
	}

}
