/*
 * Carries five counters as strings, each null until its setter runs. Nothing here parses,
 * validates or defaults them, so callers that need numbers must convert them and handle null or
 * non-numeric text themselves.
 */
package com.belterix.model;

public class AppNumber {
	private String infoCount;
	private String mailCount;
	private String sendCount;
	private String draftCount;
	private String notReadCount;
	
	public String getInfoCount() {
		return infoCount;
	}
	public void setInfoCount(String infoCount) {
		this.infoCount = infoCount;
	}
	public String getMailCount() {
		return mailCount;
	}
	public void setMailCount(String mailCount) {
		this.mailCount = mailCount;
	}
	public String getNotReadCount() {
		return notReadCount;
	}
	public void setNotReadCount(String notReadCount) {
		this.notReadCount = notReadCount;
	}
	public String getSendCount() {
		return sendCount;
	}
	public void setSendCount(String sendCount) {
		this.sendCount = sendCount;
	}
	public String getDraftCount() {
		return draftCount;
	}
	public void setDraftCount(String draftCount) {
		this.draftCount = draftCount;
	}
	
}
