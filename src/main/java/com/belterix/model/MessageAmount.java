/*
 * Holds six per-section amounts as strings, one per field. Each is null until set, and no
 * conversion to numbers and no defaulting happens here.
 */
package com.belterix.model;

public class MessageAmount {
	/*通知数目*/
	private String noticeAmount;
	/*收件箱*/
	private String mailboxAmount;
	/*发件箱*/
	private String sendboxAmount;
	/*草稿箱*/
	private String draftboxAmount;
	/*日程*/
	private String scheduleAmount;
	/*资源库*/
	private String libraryAmount;
	
	/**
	 * Each getter returns the raw stored text, so an amount that was never set comes back null
	 * rather than "0"; callers that show or add these values must handle null and non-numeric
	 * text.
	 */
	public String getNoticeAmount() {
		return noticeAmount;
	}
	public void setNoticeAmount(String noticeAmount) {
		this.noticeAmount = noticeAmount;
	}
	public String getMailboxAmount() {
		return mailboxAmount;
	}
	public void setMailboxAmount(String mailboxAmount) {
		this.mailboxAmount = mailboxAmount;
	}
	public String getSendboxAmount() {
		return sendboxAmount;
	}
	public void setSendboxAmount(String sendboxAmount) {
		this.sendboxAmount = sendboxAmount;
	}
	public String getDraftboxAmount() {
		return draftboxAmount;
	}
	public void setDraftboxAmount(String draftboxAmount) {
		this.draftboxAmount = draftboxAmount;
	}
	public String getScheduleAmount() {
		return scheduleAmount;
	}
	public void setScheduleAmount(String scheduleAmount) {
		this.scheduleAmount = scheduleAmount;
	}
	public String getLibraryAmount() {
		return libraryAmount;
	}
	public void setLibraryAmount(String libraryAmount) {
		this.libraryAmount = libraryAmount;
	}
	
}
