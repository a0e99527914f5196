/*
 * Holds the single id the server returns after a draft is saved.
 */
package com.belterix.mail_2.info;

/**
 * 存草稿后服务器返回的信息
 */
public class FanHuiInfo {

	private String id;// 草稿的mailFolderId

	public String getId() {
		return id;
	}

}
