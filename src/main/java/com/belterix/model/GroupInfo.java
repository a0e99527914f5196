/*
 * Pairs one group's message info with its member list; both start null, and the list is kept by
 * reference, not copied.
 */
package com.belterix.model;

import java.util.List;

public class GroupInfo {
	 private GroupMessageInfo groupInfo;
	 private List<GroupPersonInfo> members;
	public GroupMessageInfo getGroupInfo() {
		return groupInfo;
	}
	public void setGroupInfo(GroupMessageInfo groupInfo) {
		this.groupInfo = groupInfo;
	}
	public List<GroupPersonInfo> getMembers() {
		return members;
	}
	public void setMembers(List<GroupPersonInfo> members) {
		this.members = members;
	}
}
