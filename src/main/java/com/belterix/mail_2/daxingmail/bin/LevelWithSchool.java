/*
 * Models one node of a school, department and staff tree, and counts the distinct staff beneath
 * it. getTotalSize walks the subtree through addMemberIds. That method collects member ids into
 * one shared list, so a person listed in several departments counts only once.
 */
package com.belterix.mail_2.daxingmail.bin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * 学校/部门/人员树的一个节点
 */
public class LevelWithSchool {

	private String id;// 节点id，人员为教师id
	private String text;// 名称
	private String type;// member 人员, department 部门
	private String fatherId;// 父节点id
	private List<LevelWithSchool> children = new ArrayList<LevelWithSchool>();// 子节点

	private boolean checked;// 是否选中
	private int checkNum;// 已选人数

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public String getFatherId() {
		return fatherId;
	}

	public List<LevelWithSchool> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}

	/**
	 * 本节点下的人数，同一人在多个部门中只算一次。
	 * 人数从本节点的子树数出，context 与 allTeacherMap 用不到。
	 */
	public int getTotalSize(Context context, Map<String, HashMap<String, LevelWithSchool>> allTeacherMap) {
		List<String> ids = new ArrayList<String>();
		addMemberIds(this, ids);
		return ids.size();
	}

	/**
	 * Walks depth-first: a member node adds its id and stops there, while any other type,
	 * including a null type, is descended into. Ids are checked with List.contains, so member
	 * children A and B plus a department also holding A give 2.
	 */
	private void addMemberIds(LevelWithSchool dto, List<String> ids) {
		if (dto.getChildren() == null) {
			return;
		}
		for (LevelWithSchool child : dto.getChildren()) {
			if ("member".equals(child.getType())) {
				if (!ids.contains(child.getId())) {
					ids.add(child.getId());
				}
			} else {
				addMemberIds(child, ids);
			}
		}
	}

}
