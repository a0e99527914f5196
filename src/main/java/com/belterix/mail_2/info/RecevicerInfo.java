/*
 * Holds one receiver entry for the send request, with its type as a word, and compares entries by
 * the receiver field alone, so a set or contains check keeps each receiver once.
 */
package com.belterix.mail_2.info;

/**
 * 发信时提交的收件人(receiver参数的json元素)
 */
public class RecevicerInfo {

	private String receiver;// 收件人id或邮箱地址
	private String receiverName;// 收件人名称
	private String receiverType;// normal copy secret separate

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	/** 同一个收件人只添加一次，按receiver判断 */
	@Override
	public boolean equals(Object o) {
		// Entries whose receiver is null never match, not even themselves, so they are not
		// de-duplicated; hashCode returns 0 for them to stay consistent.
		return o instanceof RecevicerInfo && receiver != null && receiver.equals(((RecevicerInfo) o).receiver);
	}

	@Override
	public int hashCode() {
		return receiver == null ? 0 : receiver.hashCode();
	}

}
