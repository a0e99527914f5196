/*
 * String helpers: an empty check delegated to Commons Lang, and concatenation of arbitrary
 * objects.
 */
package com.cysano.foxutils.data;

/**
 * 字符串相关的辅助类
 */
public class StringUtils {

	/**
	 * 是否为 null 或空串
	 */
	public static boolean isEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}

	/**
	 * 把各部分（String.valueOf）依次连接起来
	 */
	public static String concat(Object[] parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// String.valueOf turns a null part into the text "null" instead of failing.
			sb.append(String.valueOf(part));
		}
		return sb.toString();
	}

}
