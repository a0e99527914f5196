/*
 * Exposes a group's id and name, and the leaving member's address and name, through getters only.
 */
package com.belterix.model;

/**
 * 成员退群的系统消息内容
 */
public class GroupLeave {

	private String groupId;
	private String groupName;
	private String leaverAddress;
	private String leaverName;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getLeaverAddress() {
		return leaverAddress;
	}

	public String getLeaverName() {
		return leaverName;
	}
}
