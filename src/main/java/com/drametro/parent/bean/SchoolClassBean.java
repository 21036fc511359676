/*
 * Holds a school's name and id, with its classes in the public banji list. That list starts empty
 * and has no setter, so it is filled through the field itself.
 */
package com.drametro.parent.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One school of the user and its classes.
 */
public class SchoolClassBean {
	private String name;
	private String schoolid;
	public List<InnerClass> banji = new ArrayList<InnerClass>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
}
