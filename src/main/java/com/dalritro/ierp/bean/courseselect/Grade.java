/*
 * Holds one grade as plain data: its string id, its name and the list of subjects offered in it.
 */
package com.dalritro.ierp.bean.courseselect;

import java.util.List;

/**
 * A grade with the subjects that can be chosen in it.
 */
public class Grade {

	private String id;
	private String gradeName;
	/**
	 * Null until set; the setter stores the list it is given and the getter returns that same
	 * list.
	 */
	private List<Subject> subjectList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

}
