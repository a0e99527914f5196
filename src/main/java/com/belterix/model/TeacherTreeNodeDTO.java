/*
 * Models a node in a tree of departments and users, with a child list and leaf and checked flags.
 * Two counters walk every descendant with one shared list, counting distinct usernames of type-0
 * nodes that are keys of the supplied user map. The total count is cached once it is nonzero, and
 * equality uses id only.
 */
package com.belterix.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TeacherTreeNodeDTO {
	private String id;
	private String text;
	private int type;
	private String fatherId;
	private LinkedList<TeacherTreeNodeDTO> children=new LinkedList<TeacherTreeNodeDTO>();
	private int orderNum=-1;
	private String username;
	private boolean leaf=false;//true表示叶子节点
	private boolean checked=false;//true表示已经勾选
	private int checkNum=0;//已经勾选的人数
	private int totalsize = 0;
	private String userId;
	private int searchAddFlag = -1;
	private String userSign;
	
	public String getUserSign()
	{
		return userSign;
	}
	public void setUserSign(String userSign)
	{
		this.userSign=userSign;
	}
	
	public int getSearchAddFlag() {
		return searchAddFlag;
	}
	public void setSearchAddFlag(int searchAddFlag) {
		this.searchAddFlag = searchAddFlag;
	}
	
	@Override
	public String toString() {
		return "TeacherTreeNodeDTO [id=" + id + ", text=" + text + ", username="
				+ username + ", userId=" + userId + "]";
	}
	public int getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getId() {
		return id;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFatherId() {
		return fatherId;
	}
	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
	public LinkedList<TeacherTreeNodeDTO> getChildren() {
		return children;
	}
	public void setChildren(LinkedList<TeacherTreeNodeDTO> children) {
		this.children = children;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	/**
	 * 获取在线人数
	 */
	public int getOnlineSise(Context mcontext,HashMap<String,User> allMap){
		int   online_size= 0;
		// Returns 0 without walking the tree when this node has no children or the map is empty.
		if(children.size()>0&&allMap.size()>0){
			online_size = getOnlineSize(children, null,mcontext,allMap);
		}
		return online_size;
	}
	/**
	 * 获取部门总人数
	 */
	public int getTotalSize(Context mcontext,HashMap<String,User> allMap){
		// Zero doubles as "not yet computed". Once a nonzero count is stored it is returned
		// without walking the tree again, so later changes to children or allMap are not
		// reflected, while a true count of 0 is recomputed on every call.
		if (totalsize == 0) {
			if(children.size()>0&&allMap.size()>0){
				totalsize = getTotalSize(children, null,mcontext,allMap);
			}
		}
		return totalsize;
	}
	
	/**
	 * Adds each online type-0 username to the shared list once, then recurses into the node's
	 * children with the same list. The value kept comes from the last child processed. A preorder
	 * walk ends at a node with no children, so that value equals the list size once the whole
	 * subtree is seen. Example: children A ("u1", online, with child B "u1") and C ("u2", offline)
	 * give 1.
	 */
	private int getOnlineSize(LinkedList<TeacherTreeNodeDTO> childrenList,List<String> onlinelist,Context mcontext,HashMap<String,User> allMap){
		int   online_size= 0;
		if(onlinelist==null){
			onlinelist = new ArrayList<String>();
		}
		for (TeacherTreeNodeDTO  n: childrenList) {
			if(allMap.containsKey(n.getUsername())&&n.getType()==0){
				if(allMap.get(n.getUsername()).isOnline()){
					if(!onlinelist.contains(n.getUsername())){
						onlinelist.add(n.getUsername());
					}
				}
			}
			if(n.getChildren().size()>0){
				online_size = getOnlineSize(n.getChildren(), onlinelist,mcontext,allMap);
			}else{
				online_size = onlinelist.size();
			}
		}
		return online_size;
	}
	
	private int getTotalSize(LinkedList<TeacherTreeNodeDTO> childrenList,List<String> alllist,Context mcontext,HashMap<String,User> allMap){
		int  all_size= 0;
		if(alllist==null){
			alllist = new ArrayList<String>();
		}
		for (TeacherTreeNodeDTO  n: childrenList) {
			// Same walk as getOnlineSize but without the online check, so the example above gives
			// a total of 2: u1 is counted once and u2 once.
			if(allMap.containsKey(n.getUsername())&&n.getType()==0){
				if(!alllist.contains(n.getUsername())){
					alllist.add(n.getUsername());
				}
			}
			if(n.getChildren().size()>0){
				all_size = getTotalSize(n.getChildren(), alllist,mcontext,allMap);
			}else{
				all_size=alllist.size();
			}
		}
		return all_size;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		boolean isEquals =false;
		if(this==obj){
			isEquals=true;
		}else if(obj instanceof TeacherTreeNodeDTO){
			TeacherTreeNodeDTO u = (TeacherTreeNodeDTO)obj;
			// id must be non-null on this object, because equals and hashCode call methods on it.
			// Two nodes with the same id are equal whatever their children or checked state, and a
			// null or non-node argument gives false.
			if(this.id.equals(u.id)){
				isEquals=true;
			}else{
				isEquals=false;
			}
		}
		return isEquals;
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
}
