/*
 * Holds one group member, with a settable group id, username, name and userType.
 */
package com.belterix.model;

/**
 * 群成员，userType 为 "1" 表示群主
 */
public class GroupPersonInfo {

	private String groupId;
	private String username;
	private String name;
	/**
	 * A plain string, so the owner check must compare it with "1" using equals, not ==.
	 */
	private String userType;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
