/*
 * Send-or-save reply with getters only, so both fields stay null unless filled reflectively.
 */
package com.belterix.model;

/**
 * 发送/保存邮件的返回结果，result为"1"表示成功，infomationId为保存后的信件id
 */
public class SendAndSaveMail {
	private String result;
	private String infomationId;

	public String getResult() {
		return result;
	}

	public String getInfomationId() {
		return infomationId;
	}
}
