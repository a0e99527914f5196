/*
 * One comment together with its replies. The constructor sets the content fields. supportNum,
 * supportCheck and zan track likes and can change after creation, and childlist nests replies of
 * the same type. Because the class is Serializable, the childlist tree is serialized with it, so
 * its List must be serializable too.
 */
package com.belterix.notify.biz;

import java.io.Serializable;
import java.util.List;

/**
 * 一条留言；parentId 为空串时是一级留言，childlist 放它的回复
 */
public class CommentMessage implements Serializable {
	private String id;
	private String content;
	private String parentId;
	private String userId;
	private String username;
	// 点赞数
	private int supportNum;
	// 是否还可以点赞
	private boolean supportCheck;
	/**
	 * Kept as the raw string given to the constructor.
	 */
	private String scrq;
	// 回复列表(本地组装)
	private List<CommentMessage> childlist;
	// 本地已点赞
	private boolean zan;

	/**
	 * supportCheck and zan are not parameters, so both start false.
	 */
	public CommentMessage(String id, String content, String parentId, String userId, String username, int supportNum,
			List<CommentMessage> childlist, String scrq) {
		this.id = id;
		this.content = content;
		this.parentId = parentId;
		this.userId = userId;
		this.username = username;
		this.supportNum = supportNum;
		// Stores the given list reference; a null childlist stays null until setChildlist.
		this.childlist = childlist;
		this.scrq = scrq;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getParentId() {
		return parentId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		// Writable so a like count can change locally after creation.
		this.supportNum = supportNum;
	}

	public boolean isSupportCheck() {
		return supportCheck;
	}

	public void setSupportCheck(boolean supportCheck) {
		this.supportCheck = supportCheck;
	}

	public String getScrq() {
		return scrq;
	}

	public List<CommentMessage> getChildlist() {
		return childlist;
	}

	/**
	 * Replaces the whole reply list rather than adding to it.
	 */
	public void setChildlist(List<CommentMessage> childlist) {
		this.childlist = childlist;
	}

	/**
	 * zan has a setter only in this class.
	 */
	public void setZan(boolean zan) {
		this.zan = zan;
	}
}
