/*
 * Describes one contact group: its id, name, parent id, the people in it and whether the group is
 * checked. The fields start null, except the checked flag, which starts false.
 */
package com.belterix.mail_2.info;

import java.util.List;

public class UserInfo {

	private boolean isCheckedGroup = false;
	private String gorupId;
	private String groupName;
	private List<Person> list;
	private String fatherId;

	public boolean isCheckedGroup() {
		return isCheckedGroup;
	}

	public void setCheckedGroup(boolean isCheckedGroup) {
		this.isCheckedGroup = isCheckedGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGorupId() {
		return gorupId;
	}

	public void setGorupId(String gorupId) {
		this.gorupId = gorupId;
	}

	public List<Person> getList() {
		return list;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are visible through getList.
	 */
	public void setList(List<Person> list) {
		this.list = list;
	}

	public String getFatherId() {
		return fatherId;
	}

	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}

}
