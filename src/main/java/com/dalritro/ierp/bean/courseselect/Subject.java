/*
 * Holds one subject's id, name, count and order flag, along with two server URLs and a relative
 * path, as plain settable fields. Nothing in this class joins either server URL with relativePath.
 */
package com.dalritro.ierp.bean.courseselect;

public class Subject {
	private String id;
	private String subjectName;
	private String materialServerUrl;
	private String viewServerURL;
	private String relativePath;
	private int nums;
	private String orderFlag;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getMaterialServerUrl() {
		return materialServerUrl;
	}
	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}
	public String getViewServerURL()
	{
		return viewServerURL;
	}
	public void setViewServerURL(String viewServerURL)
	{
		this.viewServerURL = viewServerURL;
	}
	public String getRelativePath()
	{
		return relativePath;
	}
	public void setRelativePath(String relativePath)
	{
		this.relativePath = relativePath;
	}
	/**
	 * nums is an int, so it reads 0 when never set, while the String fields read null.
	 */
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public String getOrderFlag()
	{
		return orderFlag;
	}
	public void setOrderFlag(String orderFlag)
	{
		this.orderFlag = orderFlag;
	}
}
