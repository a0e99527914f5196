/*
 * Detail reply holding the notice, its attachments, a comment count and a read-status string. Only
 * comments has a setter, so the count can be changed locally.
 */
package com.belterix.notify.biz;

import com.belterix.model.AttachFile;

import java.util.List;

/**
 * 通知详情：通知本身、附件、留言数、阅读统计权限("show")
 */
public class NoticeDetail {
	private SchoolNotice information;
	private List<AttachFile> attachs;
	private int comments;
	private String readStatus;

	public SchoolNotice getInformation() {
		return information;
	}

	public List<AttachFile> getAttachs() {
		return attachs;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getReadStatus() {
		return readStatus;
	}
}
