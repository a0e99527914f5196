/*
 * Holds one chat message record: its id, text, group, time, read flag, friend, type, and the
 * sender and receiver accounts.
 */
package com.belterix.model;

/**
 * 历史消息（服务器的历史记录、离线消息缓存）；fromid、toid 为不带域名的账号
 */
public class HistoryMsgDTO {

	private String id;
	private String msg;
	private String groupId;
	private String scrq;
	/**
	 * An int read flag with a setter, so a record can be marked read in place.
	 */
	private int isread;
	private String friendid;
	private String type;
	private String fromid;
	private String toid;

	public HistoryMsgDTO() {
	}

	/**
	 * Leaves fromid and toid null, and they have no setters, so only reflection-based binding
	 * fills them.
	 */
	public HistoryMsgDTO(String id, String msg, String groupId, String scrq, int isread, String friendid, String type) {
		this.id = id;
		this.msg = msg;
		this.groupId = groupId;
		this.scrq = scrq;
		this.isread = isread;
		this.friendid = friendid;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getScrq() {
		return scrq;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFromid() {
		return fromid;
	}

	public String getToid() {
		return toid;
	}
}
