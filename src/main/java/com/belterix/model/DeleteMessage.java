/*
 * Wraps the single result string that a mail delete request returns.
 */
package com.belterix.model;

/**
 * 删除邮件的返回结果，result为"1"表示成功
 */
public class DeleteMessage {
	private String result;

	public String getResult() {
		return result;
	}
}
