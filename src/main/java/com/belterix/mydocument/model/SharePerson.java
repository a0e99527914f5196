package com.belterix.mydocument.model;

/**
 * 分享接收人，以 JSON 数组 [{"userId":..}] 发给 docShareTo.do
 */
public class SharePerson {
	private String userId;

	public SharePerson(String userId) {
		this.userId = userId;
	}
}
