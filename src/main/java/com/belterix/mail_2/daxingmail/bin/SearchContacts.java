/*
 * Holds one page of a teacher search by name: a page count and the SearchFriend rows shown on this
 * page.
 */
package com.belterix.mail_2.daxingmail.bin;

import java.util.List;

import com.belterix.friend.bin.SearchFriend;

/**
 * 按姓名查找教师的结果
 */
public class SearchContacts {

	private int total;// 总页数
	private List<SearchFriend> rows;// 本页的教师

	public int getTotal() {
		return total;
	}

	public List<SearchFriend> getRows() {
		return rows;
	}

}
