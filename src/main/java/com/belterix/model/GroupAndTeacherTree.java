/*
 * Bundles a flat user list with two lists of tree nodes. All three start null and are stored and
 * returned by reference, so edits made through a getter change this object's lists.
 */
package com.belterix.model;

import java.util.LinkedList;
import java.util.List;

public class GroupAndTeacherTree {
	private List<User> teacherList;
	private LinkedList<TeacherTreeNodeDTO> treeList;
	private LinkedList<TeacherTreeNodeDTO> friend;
	public List<User> getTeacherList() {
		return teacherList;
	}
	public void setTeacherList(List<User> teacherList) {
		this.teacherList = teacherList;
	}
	public LinkedList<TeacherTreeNodeDTO> getTreeList() {
		return treeList;
	}
	public void setTreeList(LinkedList<TeacherTreeNodeDTO> treeList) {
		this.treeList = treeList;
	}
	public LinkedList<TeacherTreeNodeDTO> getFriend() {
		return friend;
	}
	public void setFriend(LinkedList<TeacherTreeNodeDTO> friend) {
		this.friend = friend;
	}
}
