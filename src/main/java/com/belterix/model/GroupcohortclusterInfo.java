/*
 * Holds one group as a serializable value, read from the server, with a locally kept unread count
 * in num.
 */
package com.belterix.model;

import java.io.Serializable;

/**
 * 群组（群列表 find.do、单个群 findbyid.do）；num 为内存中的未读条数
 */
public class GroupcohortclusterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String groupName;
	/**
	 * groupInfo, memberId and userType have no setters, so only reflection-based binding fills
	 * them.
	 */
	private String groupInfo;
	private String memberId;
	private String userType;
	private String announcement;
	private String scrq;
	private int hasName;
	/**
	 * The only counter with a setter; it starts at 0 and is not tied to any other field.
	 */
	private int num;

	public GroupcohortclusterInfo() {
	}

	/**
	 * Takes the name first, then the id; the other string fields stay null and num starts at 0.
	 */
	public GroupcohortclusterInfo(String groupName, String id, String scrq, int hasName) {
		this.groupName = groupName;
		this.id = id;
		this.scrq = scrq;
		this.hasName = hasName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupInfo() {
		return groupInfo;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getUserType() {
		return userType;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getScrq() {
		return scrq;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public int getHasName() {
		return hasName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
