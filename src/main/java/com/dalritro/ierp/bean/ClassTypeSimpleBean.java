/*
 * Holds one home-page category as plain data: an id, a display name, and an icon address split
 * into a server base and a relative path, each with a plain getter and setter and no logic between
 * them.
 */
package com.dalritro.ierp.bean;

/**
 * A category shown on the home page, with its icon.
 */
public class ClassTypeSimpleBean {

	private String typeId;
	private String typeName;
	/**
	 * Base address that imgUrl is relative to, carried on each category.
	 */
	private String materialServerUrl;
	/**
	 * Icon path, relative to materialServerUrl.
	 */
	private String imgUrl;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
