/*
 * Static helpers that cut ids by plain string search; each returns its input unchanged when it is
 * null or has no separator after position 0. getUsername cuts at the first "@",
 * getUsernameWithFrom at the last, and getAtSchool keeps the suffix, so "a@b" gives "@b".
 */
package com.belterix.getinfo;

import android.content.Context;

import com.belterix.util.CommonUtils;

/**
 * 获取用户相关信息的工具类
 */
public class GetPersonalInfo {

	public static String getUsername(String jid) {
		return jid != null && jid.indexOf("@") > 0 ? jid.split("@")[0] : jid;
	}

	public static String getUsernameWithFrom(String username) {
		return username != null && username.indexOf("@") > 0 ? username.substring(0, username.lastIndexOf("@")) : username;
	}

	public static String getAtSchool(Context context) {
		String accountid = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		return accountid != null && accountid.indexOf("@") > 0 ? accountid.substring(accountid.indexOf("@")) : accountid;
	}

	public static String getid(String id) {
		return id != null && id.lastIndexOf("/") > 0 ? id.substring(0, id.lastIndexOf("/")) : id;
	}
}
