/*
 * Holds one friend-verification entry and is Serializable. The name, school and address fields
 * have only getters, while the type also has a setter.
 */
package com.belterix.friend.bin;

import java.io.Serializable;

/**
 * 好友验证记录
 */
public class FriendAuthentification implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;// 对方用户名
	private String name;// 对方姓名
	private String school;// 对方学校
	private String type;// 验证类型

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getSchool() {
		return school;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
