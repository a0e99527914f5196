/*
 * Holds one screen's notice categories together with their unread counts. The full category list
 * and a map of text counts are set and read independently, and nothing here links a map key to a
 * list entry.
 */
package com.belterix.notify.biz;

import java.util.List;
import java.util.Map;

public class ClassifyWithNoread {
	/**
	 * 完整的类别数据
	 */
	private List<NoticeClassify> treeNode;
	/**
	 * 栏目未读数
	 */
	private Map<String, String> notReadMap;

	public List<NoticeClassify> getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(List<NoticeClassify> treeNode) {
		this.treeNode = treeNode;
	}

	public Map<String, String> getNotReadMap() {
		return notReadMap;
	}

	public void setNotReadMap(Map<String, String> notReadMap) {
		this.notReadMap = notReadMap;
	}

}
