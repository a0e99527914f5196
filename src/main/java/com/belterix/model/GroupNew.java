/*
 * Exposes a group id, a group name and a kicker through getters only.
 */
package com.belterix.model;

/**
 * 群解散、成员被移出的系统消息内容
 */
public class GroupNew {

	private String groupId;
	private String groupName;
	private String kicker;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getKicker() {
		return kicker;
	}
}
