/*
 * Tree node for notice columns. Each node has an id, display text, an unread count kept as a
 * string, and child nodes of the same type. children can be set but has no getter here.
 */
package com.belterix.notify.biz;

import java.io.Serializable;
import java.util.List;

/**
 * 通知栏目（columnTree.do 的节点）
 */
public class NoticeClassify implements Serializable {
	private String id;
	private String text;
	// 未读数
	private String notreadcount;
	/**
	 * Nested children serialize with their node, so the list must be serializable.
	 */
	private List<NoticeClassify> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getNotreadcount() {
		return notreadcount;
	}

	public void setNotreadcount(String notreadcount) {
		this.notreadcount = notreadcount;
	}

	public void setChildren(List<NoticeClassify> children) {
		this.children = children;
	}
}
