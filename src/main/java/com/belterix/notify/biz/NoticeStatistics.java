/*
 * Read statistics with read and unread totals as strings. keyList gives the group keys, and gyMap
 * maps each key to its people.
 */
package com.belterix.notify.biz;

import java.util.List;
import java.util.Map;

/**
 * 阅读统计：已读/未读人数，按部门(班级)分组的人员
 */
public class NoticeStatistics {
	private String readCount;
	private String notreadCount;
	/**
	 * An ordered key list for walking gyMap, since a Map alone need not keep order.
	 */
	private List<String> keyList;
	private Map<String, List<NoticeStatisticsUser>> gyMap;

	public String getReadCount() {
		return readCount;
	}

	public String getNotreadCount() {
		return notreadCount;
	}

	public List<String> getKeyList() {
		return keyList;
	}

	public Map<String, List<NoticeStatisticsUser>> getGyMap() {
		return gyMap;
	}
}
