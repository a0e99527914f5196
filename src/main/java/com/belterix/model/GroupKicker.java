/*
 * Exposes a group id, the kicker and the isKicker flag through getters only, so only
 * reflection-based binding fills them.
 */
package com.belterix.model;

/**
 * 移出群成员的系统消息内容，isKicker 为真表示收到者自己被移出
 */
public class GroupKicker {

	private String groupId;
	private String kicker;
	private boolean isKicker;

	public String getGroupId() {
		return groupId;
	}

	public String getKicker() {
		return kicker;
	}

	public boolean isKicker() {
		return isKicker;
	}
}
