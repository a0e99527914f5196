/*
 * Holds one page of the mail list: the overall total and unread counts, plus the messages on this
 * page.
 */
package com.belterix.mail_2.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页邮件列表
 */
public class MailMessageInfo {

	private int total;// 总数
	private int unreadCount;// 未读数
	/**
	 * Starts as an empty list, so it is non-null unless setMailList is given null, which differs
	 * from the Dx page class.
	 */
	private List<OneMailMessage> mailList = new ArrayList<OneMailMessage>();// 邮件

	public MailMessageInfo() {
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

	public List<OneMailMessage> getMailList() {
		return mailList;
	}

	public void setMailList(List<OneMailMessage> mailList) {
		this.mailList = mailList;
	}

}
