/*
 * Records a group id and whether membership is default; the flag stays false and the id null until
 * set.
 */
package com.belterix.model;

public class GroupJoin {
	private String groupId;
	private boolean isDefaultMember;
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public boolean isDefaultMember() {
		return isDefaultMember;
	}
	public void setDefaultMember(boolean isDefaultMember) {
		this.isDefaultMember = isDefaultMember;
	}
	
}
