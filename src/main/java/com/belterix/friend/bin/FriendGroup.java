/*
 * Holds a friend group's id and display name plus a selection flag. The id is fixed at
 * construction, while the name and the flag can change later.
 */
package com.belterix.friend.bin;

import java.io.Serializable;

/**
 * 好友分组
 */
public class FriendGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 分组id
	private String text;// 分组名
	private boolean choose;// 是否选中

	public FriendGroup(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

}
