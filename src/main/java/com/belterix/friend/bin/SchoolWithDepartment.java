/*
 * Holds a school with its department list. The constructor sets only the name, so the id and
 * departments stay null unless filled some other way.
 */
package com.belterix.friend.bin;

import java.io.Serializable;
import java.util.List;

/**
 * 学校及其部门
 */
public class SchoolWithDepartment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 学校id
	private String name;// 学校名
	private List<Department> aqDepartMent;// 部门

	public SchoolWithDepartment(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Department> getAqDepartMent() {
		return aqDepartMent;
	}

}
