package com.dalritro.ierp.bean;

import java.util.List;

/**
 * A node of the course category tree; children is null on a leaf.
 */
public class ClassTypeBean {

	private String typeId;
	private String typeName;
	/**
	 * Holds nodes of this same class, so the tree can nest to any depth; check for null before
	 * walking it.
	 */
	private List<ClassTypeBean> children;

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

	public List<ClassTypeBean> getChildren() {
		return children;
	}

	public void setChildren(List<ClassTypeBean> children) {
		this.children = children;
	}

}
