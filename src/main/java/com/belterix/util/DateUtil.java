/*
 * String and Date conversions around the yyyy-MM-dd HH:mm:ss.SSS default format. Each call builds
 * a new SimpleDateFormat in the default zone, and parsing returns null instead of throwing.
 * strToDateTime(String) falls back to shorter formats, and UTC2LocalTime turns an ISO-style UTC
 * stamp into the default format in local time.
 */
package com.belterix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具，消息时间统一为 yyyy-MM-dd HH:mm:ss.SSS
 */
public class DateUtil {

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Indexed by DAY_OF_WEEK minus 1, starting at Sunday.
	 */
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String dateToStr(Date date, String format) {
		// A new formatter on each call means no SimpleDateFormat instance is ever shared between
		// threads.
		return new SimpleDateFormat(format).format(date);
	}

	public static String getCurrentTime() {
		return dateToStr(new Date(), DEFAULT_FORMAT);
	}

	public static String getCurrentDate() {
		return dateToStr(new Date(), "yyyy-MM-dd");
	}

	public static Date strToDateTime(String str, String format) {
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			// A parse failure yields null; a null str throws NullPointerException instead.
			return null;
		}
	}

	/**
	 * 按默认格式解析，也接受不带毫秒或只有日期的时间
	 */
	public static Date strToDateTime(String str) {
		// The longest pattern goes first, since parse accepts a prefix and a shorter pattern would
		// drop the time. "2014-05-06 07:08:09" fails this pattern and matches the next.
		Date date = strToDateTime(str, DEFAULT_FORMAT);
		if (date == null) {
			date = strToDateTime(str, "yyyy-MM-dd HH:mm:ss");
		}
		if (date == null) {
			date = strToDateTime(str, "yyyy-MM-dd");
		}
		return date;
	}

	/**
	 * 把保存的时间转成另一种格式，不能解析时原样返回
	 */
	public static String strToStr(String str, String format) {
		// Null or unparseable input is returned unchanged.
		Date date = str == null ? null : strToDateTime(str);
		return date == null ? str : dateToStr(date, format);
	}

	public static String weekday(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the array index.
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * UTC时间（如 2014-05-06T07:08:09.123Z）转为本地的 yyyy-MM-dd HH:mm:ss.SSS
	 */
	public static String UTC2LocalTime(String utc) {
		// The zone letter is dropped because the formatter below is fixed to UTC.
		String time = utc.replace("Z", "").replace("z", "");
		String millis = "000";
		if (time.indexOf(".") > 0) {
			// Pads, then cuts to three digits: ".5" becomes 500 ms and ".123456" becomes 123 ms.
			millis = (time.substring(time.indexOf(".") + 1) + "000").substring(0, 3);
			time = time.substring(0, time.indexOf("."));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = format.parse(time);
			// Milliseconds are added back separately because the pattern has no fraction; output
			// is in the default zone.
			return dateToStr(new Date(date.getTime() + Integer.parseInt(millis)), DEFAULT_FORMAT);
		} catch (Exception e) {
			// Any parse or number failure returns the input unchanged.
			return utc;
		}
	}
}
