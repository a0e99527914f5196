/*
 * String checks that tolerate null, plus small formatting helpers.
 */
package com.belterix.util;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 非空且不是字符串"null"
	 */
	public static boolean isNotNull(String str) {
		// The literal is compared after trimming, so " null " also counts as null.
		return isNotBlank(str) && !"null".equals(str.trim());
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * 去掉空格、回车、换行、制表符
	 */
	public static String replaceBlank(String str) {
		// The pattern removes every whitespace run, so all spaces, tabs, carriage returns and
		// newlines go; null gives an empty string.
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 文件大小显示，如 1.2M
	 */
	public static String fileSize(long size) {
		// Uses 1024-based units with one decimal: 1536 gives 1.5K and 1048576 gives 1.0M, while
		// anything under 1024 prints as whole bytes, e.g. 500B.
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024f) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024f / 1024f) + "M";
		}
		return df.format(size / 1024f / 1024f / 1024f) + "G";
	}
}
