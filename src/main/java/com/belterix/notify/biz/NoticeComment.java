/*
 * Groups one notice's comments as two lists, the same-level comments and all comments, alongside a
 * length value. The length is kept as text and is not derived from either list.
 */
package com.belterix.notify.biz;

import java.util.List;

public class NoticeComment {
	/**
	 * Name used as spelled; the getter and setter below carry the same spelling.
	 */
	private String lenght;
	// 同一级评论
	private List<CommentMessage> parent;
	// 所有的评论
	private List<CommentMessage> all;
	
	public String getLenght() {
		return lenght;
	}
	public void setLenght(String lenght) {
		this.lenght = lenght;
	}
	public List<CommentMessage> getParent() {
		return parent;
	}
	public void setParent(List<CommentMessage> parent) {
		this.parent = parent;
	}
	public List<CommentMessage> getAll() {
		return all;
	}
	public void setAll(List<CommentMessage> all) {
		this.all = all;
	}
	
}
