/*
 * Hashes the user id's UTF-8 bytes with MD5 and returns 32 lowercase hex characters. A null id is
 * hashed as the text null, and any exception returns an empty string.
 */
package com.belterix.util;

import java.security.MessageDigest;

/**
 * Cookie 签名：用户编号的 MD5（十六进制小写）
 */
public class SecurityUtils {

	public static String encodeCookieUserId(String userId) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(String.valueOf(userId).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
