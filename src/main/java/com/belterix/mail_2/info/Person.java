/*
 * Holds one contact in the receiver picker, with a check flag, and treats two contacts as equal
 * when their userId matches.
 */
package com.belterix.mail_2.info;

/**
 * 收件人选择对话框中的一个联系人
 */
public class Person {

	private String userId;
	private String name;
	private boolean ischeck = false;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	/** 同一个联系人可在多个分组中，按userId判断是否相同 */
	@Override
	public boolean equals(Object o) {
		// A contact with a null userId equals nothing, not even itself, so such entries are never
		// merged; hashCode gives them 0.
		return o instanceof Person && userId != null && userId.equals(((Person) o).userId);
	}

	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}

}
