/*
 * Groups three callback interfaces declaring the local store's operations on groups, group members
 * and chat messages. The outer abstract class has no members beyond these nested interfaces.
 */
package com.belterix.callback;

import android.content.ContentValues;

import com.belterix.model.GroupPersonInfo;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.Msg;
import com.belterix.model.User;

import java.util.LinkedList;
import java.util.List;

public abstract class DataBaseManagerInterface {
	public interface GroupInterface {
		/**
		 * 更新群名称
		 * 
		 * @param group
		 *            群类
		 */
		void updateGroupNoName(GroupcohortclusterInfo group);

		/**
		 * 删除群
		 */
		public void deleteGroup();

		/**
		 * 删除群
		 */
		public void deleteGroupByGroupId(String groupId);

		/**
		 * 插入群
		 */
		public void insertGroup(GroupcohortclusterInfo group);

		/**
		 * 插入群列表
		 */
		public void insertListGroup(List<GroupcohortclusterInfo> groupList);

		/**
		 * Returns the stored group records as a list.
		 */
		public List<GroupcohortclusterInfo> getGroupList();

		/**
		 * Looks up a single group record by its group id.
		 */
		public GroupcohortclusterInfo getOneGroup(String groupId);
	}

	public interface GroupMemberInterface {
		/**
		 * 删除群成员
		 */
		public void deleteGroupMember(String groupId, String peopleId);

		/**
		 * 删除群所有成员
		 */
		public void deleteGroupMembersByGroupId(String groupId);

		/**
		 * 插入群成员
		 */
		public void insertGroupMember(GroupPersonInfo groupperson, String gropuId);

		/**
		 * 插入群成员
		 */
		public void insertGroupMembersList(List<GroupPersonInfo> groupPeople);

		/**
		 * Removes group member records without taking a group id.
		 */
		public void deleteAllGroupMembers();

		public List<GroupPersonInfo> getGroupMembersList(String groupId);
	}

	public interface MessageInterface {
		/**
		 * 获取用户未读消息数
		 * 
		 * @param fromId
		 *            哪个用户发来的消息
		 */
		public int getNoRead(String fromId);

		/**
		 * 清除用户新消息数
		 * 
		 * @param userName
		 */
		public void cleanMsgCount(String userName);

		
		/**
		 * Deletes messages without taking a user or message filter.
		 */
		public void deleteMessageAll();

		/**
		 * 删除消息
		 */
		public void deleteMessage(User user);

		/**
		 * Overload of deleteMessage with a flag saying whether the entry is a group.
		 */
		public void deleteMessage(User user, boolean isGroup);

		/**
		 * 插入这条消息
		 * 
		 * @param uid
		 * @param touid
		 * @param message
		 * @param time
		 * @param type
		 * @param vioce_path
		 * @param state
		 * @param msgId
		 */
		public ContentValues insertMessage(String uid, String touid, String message, String time, String type, String vioce_path, int state, String msgId);

		/**
		 * Outgoing-message counterpart of insertMessage that takes a retry count instead of a
		 * message id and also returns ContentValues.
		 */
		public ContentValues insertSendMessage(String uid, String touid, String message, String time, String type, String vioce_path, int state, int retrycount);

		public Msg selectMesssage(String msgId);

		/**
		 * Loads one conversation's messages into a LinkedList; the group form also takes a type
		 * string.
		 */
		public LinkedList<Msg> OneToOneActivityinitMsg(String friendid);

		public LinkedList<Msg> OneToGroupinitMsg(String friendid, String type);

		/**
		 * The status updates each take the sender and message id; the no-argument
		 * UpdateMsgSendFail takes no message selector.
		 */
		public void UpdateMsgSending(String from, String msgId);

		public void UpdateMsgSendSuccess(String from, String msgId);

		public void UpdateMsgSendFail(String from, String msgId);

		public void UpdateMsgSendFail();
	}

}
