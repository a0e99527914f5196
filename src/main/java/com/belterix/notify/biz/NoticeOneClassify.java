/*
 * First-level category. notreadcount is a numeric string that callers parse, adjust and write back
 * through setNotreadcount.
 */
package com.belterix.notify.biz;

import java.io.Serializable;

/**
 * 通知一级分类（sorts.do）
 */
public class NoticeOneClassify implements Serializable {
	private String code;
	private String text;
	// 未读数
	private String notreadcount;

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public String getNotreadcount() {
		return notreadcount;
	}

	public void setNotreadcount(String notreadcount) {
		this.notreadcount = notreadcount;
	}
}
