/*
 * One person in the read statistics: a name and a read-status string.
 */
package com.belterix.notify.biz;

/**
 * 阅读统计中的一个人，readStatus "1" 为已读
 */
public class NoticeStatisticsUser {
	private String name;
	private String readStatus;

	public String getName() {
		return name;
	}

	public String getReadStatus() {
		return readStatus;
	}
}
