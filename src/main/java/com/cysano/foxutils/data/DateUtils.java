/*
 * Static date helpers built on SimpleDateFormat and Calendar, using the default locale and time
 * zone.
 */
package com.cysano.foxutils.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期相关的辅助类
 */
public class DateUtils {

	/** 默认日期格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	public static String formatDate(Date date, String pattern) {
		// Makes a new formatter on each call, since a SimpleDateFormat instance is not thread-safe
		// to share.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 月份，1 到 12
	 */
	public static int getMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months count from zero, so January's 0 becomes 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

}
