/*
 * Holds one page of the mail list: the overall total and unread counts, plus the messages on this
 * page.
 */
package com.belterix.mail_2.daxingmail.bin;

import java.util.List;

/**
 * 一页邮件列表(大兴)
 */
public class DxMailMessageInfo {

	private int total;// 总数
	private int unreadCount;// 未读数
	/**
	 * Starts null and stays null until set, so check it before iterating.
	 */
	private List<DxOneMailMessage> mailList;// 邮件

	public DxMailMessageInfo() {
		super();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public List<DxOneMailMessage> getMailList() {
		return mailList;
	}

	public void setMailList(List<DxOneMailMessage> mailList) {
		this.mailList = mailList;
	}

}
