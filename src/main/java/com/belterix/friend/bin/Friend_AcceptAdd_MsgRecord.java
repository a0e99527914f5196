/*
 * Plain holder for a respondent's name, user name, user id, group id and a TeacherTreeNodeDTO.
 * Each field is null until its setter runs, and each setter stores what it receives without
 * checks.
 */
package com.belterix.friend.bin;

import com.belterix.model.TeacherTreeNodeDTO;

public class Friend_AcceptAdd_MsgRecord {

	private String respondentName;
	private String respondentUserName;
	private String respondentUserId;
	/**
	 * This field is public and is also wrapped by getRespondentTestTree and setRespondentTestTree.
	 * Callers may read or replace it directly, and both routes see the same reference.
	 */
	public TeacherTreeNodeDTO respondentTestTree;
	private String groupId;
	
	public String getRespondentName() {
		return respondentName;
	}
	public void setRespondentName(String respondentName) {
		this.respondentName = respondentName;
	}
	public String getRespondentUserName() {
		return respondentUserName;
	}
	public void setRespondentUserName(String respondentUserName) {
		this.respondentUserName = respondentUserName;
	}
	
	public String getRespondentUserId() {
		return respondentUserId;
	}
	public void setRespondentUserId(String respondentUserId) {
		this.respondentUserId = respondentUserId;
	}
	public TeacherTreeNodeDTO getRespondentTestTree() {
		return respondentTestTree;
	}
	public void setRespondentTestTree(TeacherTreeNodeDTO respondentTestTree) {
		this.respondentTestTree = respondentTestTree;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	
}
