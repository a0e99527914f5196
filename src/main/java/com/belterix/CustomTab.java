package com.belterix;

import com.belterix.view.MyExpandableListView;

/**
 * 旧的主标签页（已由 CommonTabActivity 取代），只留下其他类仍在使用的静态字段
 */
public class CustomTab {

	/** 好友列表，AllFriendsAdapter 用它判断分组是否展开 */
	public static MyExpandableListView myListView;
	/** 正在处理的分组名 */
	public static String groupNameMark;
}
