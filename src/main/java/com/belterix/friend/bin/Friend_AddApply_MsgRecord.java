/*
 * Plain holder for a proposer's name, user name, user id, a TeacherTreeNodeDTO and three
 * group-related strings. Every field starts null, and each setter stores its value as given
 * without checks.
 */
package com.belterix.friend.bin;

import com.belterix.model.TeacherTreeNodeDTO;

/**
 * 
 * 请求添加的消息提醒记录
 *
 */
public class Friend_AddApply_MsgRecord {

	private String proposerName;
	private String proposerUserName;
	private String proposerUserId;
	private TeacherTreeNodeDTO proposerTestTree;
	private String groupId;
	/**
	 * This is kept as a String rather than a boolean, so its meaning rests on whatever text
	 * callers agree on. Nothing here ties it to groupId or applyGroupId.
	 */
	private String isGroup;
	/**
	 * Independent of groupId: setting one never changes the other.
	 */
	private String applyGroupId;
	
	public String getProposerName() {
		return proposerName;
	}
	public void setProposerName(String proposerName) {
		this.proposerName = proposerName;
	}
	public String getProposerUserName() {
		return proposerUserName;
	}
	public void setProposerUserName(String proposerUserName) {
		this.proposerUserName = proposerUserName;
	}

	public String getProposerUserId() {
		return proposerUserId;
	}
	public void setProposerUserId(String proposerUserId) {
		this.proposerUserId = proposerUserId;
	}
	
	public TeacherTreeNodeDTO getProposerTestTree() {
		return proposerTestTree;
	}
	public void setProposerTestTree(TeacherTreeNodeDTO proposerTestTree) {
		this.proposerTestTree = proposerTestTree;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getApplyGroupId() {
		return applyGroupId;
	}
	public void setApplyGroupId(String applyGroupId) {
		this.applyGroupId = applyGroupId;
	}
	
	
}
