/*
 * Carries the user name and display name of a removed friend, both set through setters only.
 */
package com.belterix.friend.bin;

/**
 * 删除好友的消息提醒记录
 */
public class Friend_Delete_MsgRecord {

	private String deleteUserName;
	private String deleteName;

	public void setDeleteUserName(String deleteUserName) {
		this.deleteUserName = deleteUserName;
	}

	public void setDeleteName(String deleteName) {
		this.deleteName = deleteName;
	}

}
