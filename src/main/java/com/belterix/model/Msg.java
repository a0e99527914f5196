/*
 * Represents one chat message, built either from explicit values or from a ContentValues row whose
 * transtime column becomes date. Identity combines uuid with the message text in equals and
 * hashCode. getMsg rewrites stored newlines as <br> when read, which changes what later
 * comparisons see.
 */
package com.belterix.model;

import android.content.ContentValues;

import com.belterix.util.StringUtils;

import java.io.Serializable;

public class Msg implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String friendid = null;
	private String msg = null;
	private String date = null;
	private String type = null;
	private String groupId;
	private String name;
	private String uuid;
	private int success = 0;

	public Msg(String friendid, String msg, String date, String type, String groupId,int success,String id ) {
		super();
		this.friendid = friendid;
		this.msg = msg;
		this.date = date;
		this.type = type;
		this.groupId = groupId;
		this.success = success;
		this.uuid = id;
	}

	/**
	 * Each key read here must be present with a non-null value: ContentValues.get returns null for
	 * a missing key, and the toString call then throws NullPointerException. name and success keep
	 * their defaults.
	 */
	public Msg(ContentValues cv, String flag) {
		this.friendid = cv.get("friendid").toString();
		this.msg = cv.get("msg").toString();
		this.date = cv.get("transtime").toString();
		this.type = cv.get("type").toString();
		this.groupId = cv.get("groupid").toString();
		this.uuid = cv.get("uuid").toString();
	}
	
	/**
	 * Leaves groupId and name null and success 0.
	 */
	public Msg(ContentValues cv) {
		this.friendid = cv.get("friendid").toString();
		this.msg = cv.get("msg").toString();
		this.date = cv.get("transtime").toString();
		this.type = cv.get("type").toString();
		this.uuid = cv.get("uuid").toString();
	}

	public Msg() {
	}
	
	public String getId() {
		return uuid;
	}

	public void setId(String id) {
		this.uuid = id;
	}
	
	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getMsg() {
		// The converted text is written back to the field, so after one call "a\nb" is stored as
		// "a<br>b", and any later equals or hashCode compares the converted form.
		if (StringUtils.isNotBlank(msg)
				&& msg.contains("\n")) {
			msg = msg.replaceAll("\n", "<br>");
		}
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// msg must be non-null here. A null uuid makes i 0 and the product stays 0, so every such
		// message hashes to 0; with a uuid set, the hash is the uuid hash times the msg hash.
		int i = 0;
		i += uuid == null ? 0 : uuid.hashCode();
		i *= msg.hashCode();
		return i;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o == null) {
			isEquals = false;
		} else if (o == this) {
			isEquals = true;
		} else if (o instanceof Msg) {
			Msg a = (Msg) o;
			if ((uuid == null ? a.uuid == null : uuid.equals(a.uuid)) && msg.equals(a.msg)) {
				isEquals = true;
			} else {
				isEquals = false;
			}
		}
		return isEquals;
	}
}
