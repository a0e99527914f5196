/*
 * Local SQLite store for a chat client. It holds per-account chat messages, groups and their
 * members, school notices with their categories and attachments, mail, and friend-request rows.
 * One singleton owns a single writable handle, and nearly every method limits its rows to the
 * signed-in account by reading the CommonUtils own id on each call, so rows of different accounts
 * share the same tables. Message rows carry an isread flag (1 unread, 0 read) and a success state
 * that the update methods move between -1, 0, 1 and -2, where -2 hides a row from the conversation
 * list and count queries. selectfriends, getUnreadNum and newestRow together build the
 * conversation list and the global unread total kept in Constant.ConValue.ALL_MESSAGE, and a
 * lazily filled group cache is shared with CompareToGroupId and the GlobalShared group-user list.
 */
package com.belterix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.Constant;
import com.belterix.callback.DataBaseManagerInterface;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.mail_2.daxingmail.bin.DxMailMessageInfo;
import com.belterix.mail_2.daxingmail.bin.DxOneMailMessage;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.mail_2.info.AttachmentFile;
import com.belterix.mail_2.info.MailMessageInfo;
import com.belterix.mail_2.info.OneMailMessage;
import com.belterix.mail_2.info.ReceiverDTO;
import com.belterix.model.AttachFile;
import com.belterix.model.GroupLeave;
import com.belterix.model.GroupNew;
import com.belterix.model.GroupPersonInfo;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.HistoryMsgDTO;
import com.belterix.model.Msg;
import com.belterix.model.User;
import com.belterix.notify.biz.NoticeClassify;
import com.belterix.notify.biz.SchoolNotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DataBaseManager implements
		DataBaseManagerInterface.GroupInterface,
		DataBaseManagerInterface.GroupMemberInterface,
		DataBaseManagerInterface.MessageInterface {
	private final static String TAG = "DataBaseManager";
	/**
	 * Page size for notice and mail paging. pageToLimit and the two mail page selects turn a
	 * 1-based page number into an SQLite "offset,count" limit string with it.
	 */
	public static final int SINGLE_PAGE_MAX = 20;
	/**
	 * Built once by getInstance and then returned to every caller for the rest of the process.
	 */
	private static DataBaseManager instance;
	/**
	 * The one writable handle, opened in the constructor. Every method reads and writes through
	 * it, and no method here closes it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Application context taken from getInstance. It is used on nearly every call to look up the
	 * own id through CommonUtils and the shared user maps through GlobalShared.
	 */
	private Context context;
	/**
	 * Lazily filled cache of this account's groups. It is read through getGroupList and emptied in
	 * place by cleanGruop.
	 */
	private List<GroupcohortclusterInfo> groupList;
	/**
	 * Private, so getInstance is the only way to obtain an instance. The writable database is
	 * opened once here, when the first instance is built.
	 */
	private DataBaseManager(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		this.context = context;
		mDb = helper.getWritableDatabase();
	}
	/**
	 * 得到DataBaseManager的实例对象
	 * @param context 上下文对象
	 * @return 实例对象
	 */
	public static synchronized DataBaseManager getInstance(Context context){
		// Synchronized so two threads cannot build two instances. Passing the application context
		// keeps the singleton from holding on to whichever activity happened to call first.
		if(instance == null){
			instance = new DataBaseManager(context.getApplicationContext());
		}
		return instance;
	}

	//	****************************************************************
	//	*****				 消息数据库操作												
	//	****************************************************************
	@Override

	public void cleanMsgCount(String friendid) {
		// The own id is read on each call rather than cached, so the rows touched always belong to
		// whichever account is signed in at that moment.
		String userId = CommonUtils.getInstance(context).getOwnId();
		// The "@" test below runs on the normalised id. An id containing "@" is treated as a
		// person and clears that person's chat; any other id is treated as a group id.
		friendid = GetPersonalInfo.getid(friendid);
		// 清除指定好友消息的未读数
		if (friendid.contains("@"))
		{
			// Only rows still at isread=1 are touched. The groupid-is-null condition leaves that
			// person's messages inside group chats unread.
			mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
					+ " SET isread = 0 WHERE userid =? AND friendid =?"
					+ "  AND isread=1 and groupid is null", new Object[]{userId, friendid});
		}
		// 清除指定小组消息的未读数
		else {
			// The group case clears every unread row of the group for this account, whoever sent
			// it.
			mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
					+ " SET isread = 0 WHERE userid =? AND groupid =?"
					+ "  AND isread=1", new Object[]{userId, friendid});
		}
	}

	/**
	 *  查询指定群组消息的未读数
	 * @param groupId 群组id
	 * @return
	 */
	public int getNotReadMsgCountByGroupId(String groupId) {
		int count;
		String userId = CommonUtils.getInstance(context).getOwnId();
		groupId = GetPersonalInfo.getid(groupId);
		// Counts the unread, non-hidden rows of one group for this account. The distinct query
		// includes uuid, so each stored message counts once. Example: three rows with isread=1 and
		// one with isread=0 give a count of 3.
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MESSAGE_TABLE,
				new String[] { "uuid", "friendid", "msg", "transtime", "type",
						"userid", "success" },
				"isread = 1 AND userid=? AND groupid=? AND success<>-2 ", new String[]{userId,groupId},
				null, null, null, null);
		count = cursor.getCount();
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return count > 0 ? count : 0;
	}

	/**
	 * Thin wrapper that stores a message with success 0. A blank uuid makes insert generate a
	 * fresh one. Because the method is synchronized, the loop in insertHistoryMessage re-enters
	 * the monitor it already holds.
	 */
	@Override
	public synchronized ContentValues insertMessage(String groupId, String friendid, String messages,
			String time, String type,String own,int isread,String uuid) {

		// 返回插入的数据，插入失败时为null
		return insert(groupId, friendid, messages, time, type,own,isread,0,uuid);
	}

	/**
	 * Returns an empty Msg, not null, when no row has this uuid; with several matching rows, the
	 * last one read wins. Only success and msg are filled in, so callers can check a message's
	 * send state and text.
	 */
	@Override
	public Msg selectMesssage(String uuid) {
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MESSAGE_TABLE,
				new String[]{"success","msg"},
				"uuid=?",
				new String[] { uuid }, null, null,
				null, null);
		Msg msg=new Msg();
		while (cursor.moveToNext()){
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			String message = cursor.getString(cursor.getColumnIndex("msg"));
			msg.setSuccess(success);
			msg.setMsg(message);
		}
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return msg;

	}

	/**
	 * Stores a message with the caller's success state. The 8-argument insert passes a null uuid,
	 * so insert generates one; that generated uuid can be read from the returned ContentValues,
	 * which are null if the insert failed.
	 */
	@Override
	public ContentValues insertSendMessage(String groupId, String friendid, String messages,
			String time, String type, String own, int isread,int success) {
		LogManager.i("devlog", "insertSendMessage:");
		return insert(groupId, friendid, messages, time, type,own,isread,success);
	}

	/**
	 * Bulk import of history rows. Each DTO's id is passed as the row uuid, and each DTO's isread
	 * flag is kept as given. The text of every row still goes through doGruopMsg inside insert.
	 */
	public void insertHistoryMessage(List<HistoryMsgDTO> msgList) {

		// The lock is held across the whole transaction, so other synchronized methods of this
		// instance cannot interleave their own writes with the batch.
		synchronized (this) {
			// 开启一个事务
			String own = CommonUtils.getInstance(context).getOwnId();
			// Non-exclusive transaction: other connections may still read while the batch is
			// written. One commit for the whole list replaces a separate commit per row.
			mDb.beginTransactionNonExclusive();
			try {
				for (HistoryMsgDTO msgdto : msgList) {
					insertMessage(msgdto.getGroupId(),
							msgdto.getFriendid(), msgdto.getMsg(),
							msgdto.getScrq(), msgdto.getType(), own,msgdto.getIsread(),msgdto.getId());
				}
				// 设置事务处理成功，不设置会自动回滚不提交
				mDb.setTransactionSuccessful();
			} catch (SQLiteException e) {
				// Row-level SQLiteExceptions are already caught inside insert, so only errors
				// outside it land here. In that case setTransactionSuccessful is skipped and the
				// endTransaction below rolls the whole batch back.
				e.printStackTrace();
				LogManager.e(TAG, e.getMessage());
			} finally {
				// 结束事务
				try {
					// endTransaction commits when setTransactionSuccessful ran and rolls back
					// otherwise. The inTransaction check and the catch keep a failure at this step
					// from escaping the method.
					if(mDb.inTransaction()){
						mDb.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks a row as sent (success 0) and stamps it with the caller's time, which moves the row
	 * within every query ordered by transtime.
	 */
	@Override
	public void UpdateMsgSendSuccess(String uuid,String transtime) {
		// 修改数据库是否发送成功
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " SET success = 0,transtime=? WHERE uuid =?", new Object[]{transtime, uuid});
	}

	/**
	 * success 1 marks the send as failed, and the row takes the given time.
	 */
	@Override
	public void UpdateMsgSendFail(String uuid, String transtime) {
		// 修改数据库是否发送失败
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " SET success = 1,transtime=? WHERE uuid =?", new Object[]{transtime, uuid});
	}

	/**
	 * Turns every row still in the sending state (-1) into failed (1). There is no userid
	 * condition, so rows of all accounts in the table are changed.
	 */
	@Override
	public void UpdateMsgSendFail() {
		// 修改数据库是否发送失败
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " SET success = 1 WHERE success = -1");
	}
	/**
	 * -1 marks a send in progress. The no-argument UpdateMsgSendFail later turns any rows left at
	 * -1 into failures.
	 */
	@Override
	public void UpdateMsgSending(String uuid,String transtime) {
		// 修改为发送中
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " SET success = -1,transtime=? WHERE uuid =?", new Object[]{transtime, uuid});
	}
	/**
	 * Physically deletes all of this account's messages. deleteMessage, by contrast, only hides
	 * rows by setting success to -2.
	 */
	@Override
	public void deleteMessageAll() {
		mDb.execSQL("delete from "+ DatabaseModel.DATABASE_MESSAGE_TABLE+" where userid=? ",new String[]{CommonUtils.getInstance(context).getOwnId()});
	}

	/**
	 * Soft delete: success -2 hides the rows from the conversation list and count queries, which
	 * filter success<>-2, while the rows stay in the table. A non-blank group id on the User
	 * selects the whole group chat. Otherwise the person chat is found from getFrom, normalised by
	 * getid, and limited to groupid is null so that person's group messages stay visible.
	 */
	@Override
	public void deleteMessage(User user) {
			String own = CommonUtils.getInstance(context).getOwnId();
			if (StringUtils.isNotBlank(user.getGroupId()))
			{
				mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
						+ " SET success=-2" + " WHERE userid =?"
						+ " AND groupid =?", new Object[]{own, user.getGroupId()});
			}
			else{
				mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
						+ " SET success=-2" + " WHERE userid =?"
						+ " AND friendid =? AND groupid is null",
						new Object[]{own, GetPersonalInfo.getid(user.getFrom())});
			}
	}

	/**
	 * Takes the person-chat path of deleteMessage(User) on every call, whatever the User's group
	 * id holds. The chat is found by the normalised getFrom id.
	 */
	@Override
	public void deleteMessage(User user, boolean isfriend) {
		String own = CommonUtils.getInstance(context).getOwnId();
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " SET success=-2" + " WHERE userid =?"
				+ " AND friendid =? AND groupid is null",
				new Object[]{own, GetPersonalInfo.getid(user.getFrom())});
	}

	/**
	 * Loads the newest tiaoshu rows of one group chat, with tiaoshu used as an SQLite LIMIT
	 * string, and returns them oldest first. The rows arrive transtime desc and addFirst reverses
	 * them: t3, t2, t1 becomes t1, t2, t3. Each Msg takes teamid as its group id rather than
	 * reading it from the row.
	 */
	@Override
	public synchronized LinkedList<Msg> OneToGroupinitMsg(String tiaoshu,String teamid) {
		String own = CommonUtils.getInstance(context).getOwnId();
		LinkedList<Msg> listGroupMsg = new LinkedList<Msg>();

		// A null tiaoshu adds no LIMIT clause, so the whole visible history of the group is
		// loaded.
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MESSAGE_TABLE,
				new String[] { "uuid", "friendid", "msg", "transtime", "type",
						"userid","success" }, "userid=? AND groupid=? AND success<>-2 ", new String[]{own,teamid},
				null, null, "transtime desc", tiaoshu);
		while (cursor.moveToNext()) {

			String friendid = cursor.getString(cursor.getColumnIndex("friendid"));
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			String transtime = cursor.getString(cursor
					.getColumnIndex("transtime"));

			String type = cursor.getString(cursor
					.getColumnIndex("type"));
			String userid = cursor.getString(cursor.getColumnIndex("userid"));
			int sendsuccess = cursor.getInt(cursor.getColumnIndex("success"));
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			// 只取属于本人的群组消息
			if (userid != null && userid.equals((CommonUtils.getInstance(context).getOwnId()))) {
				Msg msgobj = new Msg(friendid, msg, transtime, type, teamid,sendsuccess,uuid);
				listGroupMsg.addFirst(msgobj);
			}

		}
		cursor.close();

		return listGroupMsg;
	}
	/**
	 * Counts the visible rows of the group chat keyed by Constant.ConValue.TEMP_USER. The distinct
	 * query includes uuid, so each stored message counts once.
	 */
	public int returnGroupAllMsg() {
		int count;
		String own = CommonUtils.getInstance(context).getOwnId();
		Cursor cursor_Num = mDb.query(
				true,
				DatabaseModel.DATABASE_MESSAGE_TABLE,
				new String[] { "uuid", "friendid", "msg", "transtime", "type",
						"userid","success" }, "userid=? AND groupid=? AND success<>-2", new String[]{own,Constant.ConValue.TEMP_USER},
				null, null, "transtime desc", null);
			count = cursor_Num.getCount();
		if (cursor_Num != null) {
			cursor_Num.close();
		}
		return count > 0 ? count : 0;
	}
	/**
	 * Same count for the person chat keyed by TEMP_USER. It is limited to groupid is null, so that
	 * person's messages in groups are left out.
	 */
	public int returnAllOfMsg() {
		int count;
		String own = CommonUtils.getInstance(context).getOwnId();
		Cursor cursor_Num = mDb
				.query(true, DatabaseModel.DATABASE_MESSAGE_TABLE,
						new String[] { "uuid","friendid", "msg", "transtime", "type",
								"userid","success"},
						"userid=? AND friendid=? AND groupid is null AND success<>-2", new String[]{own,Constant.ConValue.TEMP_USER},
						null, null, "transtime desc", null);
		count = cursor_Num.getCount();
		if (cursor_Num != null) {
			cursor_Num.close(); // 关闭游标
		}
		return count > 0 ? count : 0;

	}
		/**
		 * Person-chat counterpart of OneToGroupinitMsg for the chat keyed by TEMP_USER. It takes
		 * the newest msgsize rows and returns them oldest first through addFirst, with a null
		 * group id on each Msg.
		 */
		@Override
		public synchronized LinkedList<Msg> OneToOneActivityinitMsg(String msgsize){
			String own = CommonUtils.getInstance(context).getOwnId();
		LinkedList<Msg> listMsg = new LinkedList<Msg>();

		Cursor cursor = mDb.query(
				true,
				DatabaseModel.DATABASE_MESSAGE_TABLE,
				new String[] { "uuid", "friendid", "msg", "transtime", "type",
						"userid","success" }, "userid=? AND friendid=? AND groupid is null AND success<>-2", new String[]{own,Constant.ConValue.TEMP_USER},
						null, null, "transtime desc", msgsize);
		while (cursor.moveToNext()) {

			String from = cursor
					.getString(cursor.getColumnIndex("friendid"));
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			String transtime = cursor.getString(cursor
					.getColumnIndex("transtime"));
			String type = cursor.getString(cursor
					.getColumnIndex("type"));
			String userid = cursor.getString(cursor.getColumnIndex("userid"));
			int sendsuccess = cursor.getInt(cursor.getColumnIndex("success"));
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			// 显示聊天内容
			if (userid != null && userid.equals(own)) {
				// When TEMP_USER contains "admin@", every row is shown. Otherwise rows whose text
				// contains the "*+-@=-*" marker prefix are dropped after the limit is applied, so
				// a page can come back shorter than msgsize.
				if(Constant.ConValue.TEMP_USER.contains("admin@")){
					Msg msgobj = new Msg(from, msg, transtime, type, null,sendsuccess,uuid);
					listMsg.addFirst(msgobj);
				}
				else{
					if (!msg.contains("*+-@=-*")){

						Msg msgobj = new Msg(from, msg, transtime, type, null,sendsuccess,uuid);
						listMsg.addFirst(msgobj);
					}
				}
			}
		}
		cursor.close();

		return listMsg;

	}

	/**
	 * Unread count of one person chat: rows with isread=1, not hidden and with groupid null. The
	 * from id is normalised through getid, as cleanMsgCount does, so the two agree on which rows
	 * belong to the chat.
	 */
	@Override
	public synchronized int getNoRead(String from) {
		int noread = 0;
		Cursor COUNT_NOREAD = mDb.query(true, DatabaseModel.DATABASE_MESSAGE_TABLE,
                new String[]{"userid", "friendid", "transtime", "isread","groupid"}, "userid=? AND friendid=? AND groupid is null AND isread=1 AND success<>-2", new String[]{CommonUtils.getInstance(context).getOwnId(),GetPersonalInfo.getid(from)},null,null, "transtime desc" , null);
		noread = COUNT_NOREAD.getCount();
		if (COUNT_NOREAD != null) {
			COUNT_NOREAD.close(); // 关闭游标
		}
		return noread;
	}
		//****************************************************************
		//*****   群组数据库操作                     							*****
		//****************************************************************

		@Override
		public synchronized void insertListGroup(List<GroupcohortclusterInfo> list) {
			// Calls insertGroup once per entry, with no transaction. A failed row is reported by
			// SQLiteDatabase.insert as -1 and skipped while the others are stored. The cached
			// groupList is not refreshed.
			for (GroupcohortclusterInfo groupcohortclusterInfo : list) {
				insertGroup(groupcohortclusterInfo);
		}

		}
		/**
		 * Removes the group row and then its member rows for this account. The cached groupList
		 * keeps the group until cleanGruop empties it.
		 */
		@Override
		public void deleteGroupByGroupId(String groupId) {
			mDb.execSQL("delete from " + DatabaseModel.DATABASE_GROUP_TABLE+ " where userid=? AND groupid=?",new String[]{CommonUtils.getInstance(context).getOwnId(),groupId});
			deleteGroupMembersByGroupId(groupId);
	}
		/**
		 * Each group row is tied to the signed-in account. hasName is stored as given, and
		 * updateGroupNoName later renames only rows whose hasName is 1. The -1 failure result of
		 * the insert is not checked.
		 */
		@Override
		public void insertGroup(GroupcohortclusterInfo group) {
			String userid=CommonUtils.getInstance(context).getOwnId();
			ContentValues values = new ContentValues();
			values.put("userid", userid);
			values.put("groupid", group.getId());
			values.put("groupname", group.getGroupName());
			values.put("scrq", group.getScrq());
			values.put("hasName", group.getHasName());
			values.put("announcement", group.getAnnouncement());
			mDb.insert(DatabaseModel.DATABASE_GROUP_TABLE, null, values);
		}

	/**
	 * Renames a group only where hasName=1. Rows with any other hasName keep their stored name.
	 */
	@Override
	public void updateGroupNoName(GroupcohortclusterInfo group) {
		String userid=CommonUtils.getInstance(context).getOwnId();
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_GROUP_TABLE
				+ " SET groupname =?" + " WHERE userid =?"
				+ " AND groupid =?  AND hasName=1",
				new Object[]{group.getGroupName(), userid, group.getId()});
	}

	/**
	 *  得到未命名群 名字
	 * @param GId
	 * @return
	 */
	public GroupcohortclusterInfo getGroupNoName(String GId) {
		// Returns the group only when its row has hasName=1, and null otherwise. With several
		// matching rows, the last one read is returned.
		GroupcohortclusterInfo group = null;
		String own = CommonUtils.getInstance(context).getOwnId();
		Cursor cursor = mDb.query(DatabaseModel.DATABASE_GROUP_TABLE,
				new String[] { "id", "userid", "groupid", "groupname","scrq","announcement" },
				"userid=? and groupid=? and hasName=?", new String[]{own,GId,"1"}, null, null, null);
		while (cursor.moveToNext()) {
			group = new GroupcohortclusterInfo();
			String id = cursor.getString(cursor.getColumnIndex("groupid"));
			String groupName = cursor.getString(cursor
					.getColumnIndex("groupname"));
			String scrq = cursor.getString(cursor.getColumnIndex("scrq"));
			String announcement = cursor.getString(cursor.getColumnIndex("announcement"));

			group.setId(id);
			group.setGroupName(groupName);
			group.setScrq(scrq);
			group.setAnnouncement(announcement);

		}
		cursor.close();
		return group;
	}

	/**
	 * Removes every group row of this account. Member rows and the cached groupList are left
	 * untouched.
	 */
	@Override
	public void deleteGroup() {

		mDb.delete(DatabaseModel.DATABASE_GROUP_TABLE, "userid=?",
				new String[] { CommonUtils.getInstance(context).getOwnId() });
	}

	/**
	 * Serves the cache and reloads from the database only when it is null or empty. A group
	 * inserted after the first load is therefore not seen until cleanGruop empties the cache. A
	 * reload also rebuilds GlobalShared.groupUserlist as a side effect of getGroupListFromDb.
	 */
	@Override
	public List<GroupcohortclusterInfo> getGroupList() {
		if (groupList == null
				|| (groupList != null && groupList.size() == 0)) {
			groupList = getGroupListFromDb();
		}
		return groupList;
	}
	/**
	 * Fresh database read that bypasses the cache. It returns null when this account has no row
	 * for gid, and the last row read when there are several.
	 */
	@Override
	public GroupcohortclusterInfo getOneGroup(String gid) {
		String own = CommonUtils.getInstance(context).getOwnId();
		GroupcohortclusterInfo group = null;
		Cursor cursor = mDb
				.query(DatabaseModel.DATABASE_GROUP_TABLE,
						new String[] { "id", "userid", "groupid", "groupname","scrq","announcement" },
						"userid=? and groupid=?", new String[]{own,gid}, null, null, null);
		while (cursor.moveToNext()) {
			group = new GroupcohortclusterInfo();
			String id = cursor.getString(cursor.getColumnIndex("groupid"));
			String name = cursor.getString(cursor
					.getColumnIndex("groupname"));
			String scrq = cursor.getString(cursor.getColumnIndex("scrq"));
			String announcement = cursor.getString(cursor.getColumnIndex("announcement"));

			group.setId(id);
			group.setGroupName(name);
			group.setScrq(scrq);
			group.setAnnouncement(announcement);

		}
		if (cursor != null) {
			cursor.close();
		}
		return group;
	}

		//****************************************************************
		//*****   群成员数据库操作                     							*****
		//****************************************************************

		@Override
		public void deleteGroupMembersByGroupId(String groupId) {
			// Removes this account's member rows of one group. deleteGroupByGroupId calls it after
			// removing the group row.
			mDb.execSQL("delete from " + DatabaseModel.DATABASE_GROUP_MEMBER_TABLE + " where userid=? AND groupid=?",new String[]{CommonUtils.getInstance(context).getOwnId(),groupId});
		}

	/**
	 * Empties the cache in place instead of setting it to null. getGroupList treats an empty list
	 * like null and reloads on its next call.
	 */
	public void cleanGruop() {
		if (groupList != null) {
			groupList.clear();
		}
	}
		@Override
		public void insertGroupMembersList(List<GroupPersonInfo> groupMembers) {
			// All members are written in one exclusive transaction and committed together. A
			// failed member row comes back from SQLiteDatabase.insert as -1 without stopping the
			// loop.
			String userid=CommonUtils.getInstance(context).getOwnId();
			mDb.beginTransaction();
			try {
				for (GroupPersonInfo groupMembersPerson : groupMembers) {
					insertGroupMember(groupMembersPerson, userid);
				}
				// 设置事务处理成功，不设置会自动回滚不提交
				mDb.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
				LogManager.e(TAG, e.getMessage());
			} finally {
				// 结束事务
				try {
					if(mDb.inTransaction()){
						mDb.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

		@Override
		public void insertGroupMember(GroupPersonInfo person, String userid) {
			ContentValues values = new ContentValues();
			values.put("userid", userid);
			values.put("groupid", person.getGroupId());
			values.put("username", person.getUsername());
			values.put("name", person.getName());
			//1是家长，0是正常人员
			values.put("usertype", person.getUserType());
			mDb.insert(DatabaseModel.DATABASE_GROUP_MEMBER_TABLE, null, values);
		}
		/**
		 * Returns an empty list, not null, when the group has no stored members. Null name,
		 * username and usertype values come back as empty strings through doIfStrNull, and each
		 * entry's group id is the gid argument.
		 */
		@Override
		public List<GroupPersonInfo> getGroupMembersList(String gid) {
			String userid=CommonUtils.getInstance(context).getOwnId();
			Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_GROUP_MEMBER_TABLE,
					new String[] { "groupid", "username", "name", "userid","usertype" }, "userid=? AND groupid=?", new String[]{userid,gid},
					null, null,null, null);
			List<GroupPersonInfo> list = new ArrayList<GroupPersonInfo>();
			while (cursor.moveToNext()) {
				GroupPersonInfo groupMembersPerson = new GroupPersonInfo();
				groupMembersPerson.setGroupId(gid);
				groupMembersPerson.setName(doIfStrNull(cursor.getString(cursor.getColumnIndex("name"))));
				groupMembersPerson.setUsername(doIfStrNull(cursor.getString(cursor.getColumnIndex("username"))));
				//1是家长，0是正常人员
				groupMembersPerson.setUserType(doIfStrNull(cursor.getString(cursor.getColumnIndex("usertype"))));
				list.add(groupMembersPerson);
			}
			cursor.close();

			return list;
	}

		/**
		 * Clears the member rows of every group for this account.
		 */
		@Override
		public void deleteAllGroupMembers() {
			mDb.execSQL("delete from " + DatabaseModel.DATABASE_GROUP_MEMBER_TABLE + " where userid=? ",new String[]{CommonUtils.getInstance(context).getOwnId()});
	}

		@Override
		public void deleteGroupMember(String groupId, String memberName) {
			//TODO 删除某人信息 暂时不用groupid
			mDb.execSQL("delete from " + DatabaseModel.DATABASE_GROUP_MEMBER_TABLE + " where userid=? and username=?",new String[]{CommonUtils.getInstance(context).getOwnId(),memberName});
	}

		/**
		 * Rebuilds two things from the group table: the returned list, and
		 * GlobalShared.groupUserlist. Each group adds one User carrying the pinyin and
		 * PinyinUtil.getQp forms of the group name. An exception on one row is printed and only
		 * that row is skipped, and a User already in the shared list, as judged by User.equals, is
		 * not added again.
		 */
		public List<GroupcohortclusterInfo> getGroupListFromDb() {
			String userid=CommonUtils.getInstance(context).getOwnId();
			List<GroupcohortclusterInfo> list = new ArrayList<GroupcohortclusterInfo>();
			Cursor cursor = mDb.query(DatabaseModel.DATABASE_GROUP_TABLE,
					new String[] { "id", "userid", "groupid", "groupname","scrq","announcement" },
					"userid=?", new String[]{userid}, null, null, null);
			// Cleared before the loop, so groups no longer in the table also drop out of the
			// shared list.
			GlobalShared.groupUserlist.clear();
			while (cursor.moveToNext()) {
				try {
					GroupcohortclusterInfo group = new GroupcohortclusterInfo();
					group.setId(cursor.getString(cursor.getColumnIndex("groupid")));
					group.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
					group.setScrq(cursor.getString(cursor.getColumnIndex("scrq")));
					group.setAnnouncement(cursor.getString(cursor.getColumnIndex("announcement")));
					list.add(group);
					User user = new User();
					user.setGroupInfo(cursor.getString(cursor.getColumnIndex("announcement")));
					user.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
					user.setName(cursor.getString(cursor.getColumnIndex("groupname")));
					user.setPinyin(PinyinUtil.getPinyin(cursor.getString(cursor.getColumnIndex("groupname"))));
					user.setUserName(PinyinUtil.getQp(cursor.getString(cursor.getColumnIndex("groupname"))));
					if(!GlobalShared.groupUserlist.contains(user))
						GlobalShared.groupUserlist.add(user);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			cursor.close();

			return list;
		}

	/**
	 * Reads the gag column of the first matching row. A row for this account and group must exist
	 * before the call, because reading an empty cursor throws.
	 */
	public String getGagWithGroup(String gid) {
		String userid=CommonUtils.getInstance(context).getOwnId();
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_GROUP_TABLE,
				new String[] { "gag" }, "userid=? AND groupid=?", new String[]{userid,gid},
				null, null,null, null);
		cursor.moveToFirst();
		String gag=cursor.getString(cursor.getColumnIndex("gag"));
		cursor.close();
		return gag;
	}

	public void updateGagWithGroup(String gid, String gagStatus) {
		String userid=CommonUtils.getInstance(context).getOwnId();
		ContentValues values = new ContentValues();
		values.put("gag", gagStatus);

		// update returns the number of rows changed, which is logged. A result of 0 means there is
		// no row for this account and group, and nothing is inserted in that case.
		int id = mDb.update(DatabaseModel.DATABASE_GROUP_TABLE, values, "userid=? and groupid=?",
				new String[]{userid,gid});
		Log.i("devlog", "updateGagWithGroup:"+id);
	}
	/**
	 * 获得当前用户的所有未读
	 */
public synchronized void getUnreadNum() {
		// Reset first, so the total is rebuilt from scratch on every call instead of being added
		// onto an earlier result.
		Constant.ConValue.ALL_MESSAGE = 0;
		String own = CommonUtils.getInstance(context).getOwnId();
		//二次子查询查询带群组未读数的联系人信息
		String INQUERY = "(select *,(select groupname from "
                + DatabaseModel.DATABASE_GROUP_TABLE
                + " where groupid = m.groupid) as groupname from (select *,sum(isread) as notread from "
                + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " where userid='"
				+ own
				+ "' and groupid is null and success<>-2 group by id union select *,sum(isread) as notread from (select * from "
                + DatabaseModel.DATABASE_MESSAGE_TABLE
				+ " order by transtime asc) j where userid='"
				+ own
				+ "' and groupid is not null and success<>-2 group by groupid) m order by transtime asc)";

		// The subquery unions two kinds of rows for this account, skipping hidden ones. Each
		// person-chat message appears on its own, grouped by id, so its notread is that row's
		// isread. Each group appears once, grouped by groupid, so its notread already sums the
		// group's flags. The outer grouping by groupid and friendid then sums notread per
		// conversation; a friend with rows of isread 1, 1 and 0 gets 2.
		Cursor c = mDb
				.query(INQUERY,
						new String[] { "SUM(notread) AS notread", "msg", "groupid", "friendid" },
						null, null, "groupid,friendid", null, "transtime desc");
		while (c.moveToNext()) {
            // newestRow returns a cursor already on its first row. It is closed as soon as the
            // message text is read.
            Cursor last = newestRow(own, c.getString(c.getColumnIndex("groupid")), c.getString(c.getColumnIndex("friendid")));
            String message = last.getString(0);
            last.close();
            // The text test uses the newest shown message of each conversation, as selectfriends
            // does. When that message matches one of these markers, the whole
            // conversation's unread total is left out of ALL_MESSAGE.
            if (message.contains("[&shake&]false")) {
            } else if (message.contains("*+-@=-*u*p*d*a*t*e")
                    || message.contains("*+-@=-*g*r*a*n*t")
                    || message.contains("*+-@=-*j*o*i*n")
                    || message.contains("*+-@=-*c*r*e*a*t*e")
                    || message.contains("*+-@=-*l*e*a*v*e")) {

            } else {
				// Only conversations whose newest message passed the marker tests are added.
				// Unlike selectfriends, no name, group-membership or contact-map check is made
				// here, so the two totals can differ.
				int notRead = c.getInt(c.getColumnIndex("notread"));
				if (notRead != 0)
					Constant.ConValue.ALL_MESSAGE += notRead;
			}
		}
        if (c != null) {
            c.close();
        }
	}
	/**
	 * 查询联系人并按时间排序
	 */
	public synchronized List<User> selectfriends() {
		// Builds the list only when the all-user map is non-empty. Otherwise it returns an empty
		// list and leaves ALL_MESSAGE as it was.
		List<User> userList = new ArrayList<User>();

		if (GlobalShared.getAllUserMap(context) != null
				&& GlobalShared.getAllUserMap(context).size() > 0) {

			// Rebuilt alongside the list, counting only conversations that pass the name and group
			// checks below.
			Constant.ConValue.ALL_MESSAGE = 0;
			String own = CommonUtils.getInstance(context).getOwnId();
			//二次子查询查询带群组未读数的联系人信息
			String INQUERY = "(select *,(select groupname from "
					+ DatabaseModel.DATABASE_GROUP_TABLE
					+ " where groupid = m.groupid) as groupname from (select *,sum(isread) as notread from "
					+ DatabaseModel.DATABASE_MESSAGE_TABLE
					+ " where userid='"
					+ own
					+ "' and groupid is null and success<>-2 group by id union select *,sum(isread) as notread from (select * from "
					+ DatabaseModel.DATABASE_MESSAGE_TABLE
					+ " order by transtime asc) j where userid='"
					+ own
					+ "' and groupid is not null and success<>-2 group by groupid) m order by transtime asc)";

			// Only groupid, friendid, notread and groupname are read from this grouped cursor. The
			// text, time, state and uuid of each conversation come from newestRow.
			Cursor c = mDb
					.query(INQUERY,
							new String[] { "id", "userid", "groupid",
									"friendid", "SUM(notread) AS notread",
									"type", "msg", "transtime", "msgtype",
									"groupname","success","uuid" }, null, null,
							"groupid,friendid", null, "transtime desc");
			while (c.moveToNext()) {
				// Closed at the end of the loop body, after all three branches, so every
				// conversation's cursor is released.
				Cursor last = newestRow(own, c.getString(c.getColumnIndex("groupid")), c.getString(c.getColumnIndex("friendid")));
				String message = last.getString(0);
				// A conversation whose newest message contains any of these marker substrings is
				// left out of both the list and ALL_MESSAGE.
				if (message.contains("[&shake&]false")) {
				}
				else if(message.contains("*+-@=-*u*p*d*a*t*e")||message.contains("*+-@=-*g*r*a*n*t")
						||message.contains("*+-@=-*j*o*i*n")||message.contains("*+-@=-*c*r*e*a*t*e")||
					    message.contains("*+-@=-*l*e*a*v*e")){
				}else {
					User user = new User();
					String name = "";
					String usrname="";
					// sj is the newest visible row's transtime and becomes the sort key in the
					// comparator below.
					String sj = last.getString(1);
					user.setSj(sj);
					String friendid = c.getString(c.getColumnIndex("friendid"));
					user.setFrom(friendid);
					String groupid = c.getString(c.getColumnIndex("groupid"));
					String uuid = last.getString(3);
					user.setTheLastMsgUuid(uuid);
					int notread = c.getInt(c.getColumnIndex("notread"));

					// Group conversation. A group id missing from the cached group list is
					// replaced by the "0@0@" sentinel, and the check further down uses that
					// sentinel to keep the entry out of the list.
					if (StringUtils.isNotBlank(groupid)) {
						// CompareToGroupId may reload the group cache, and a reload rebuilds
						// GlobalShared.groupUserlist as a side effect.
						boolean isInGroup=CompareToGroupId(groupid);
						if(isInGroup)
							user.setGroupId(groupid);
						else
							user.setGroupId("0@0@");
						// 查询群聊名字
						String groupname = c.getString(c.getColumnIndex("groupname"));
						user.setName(groupname);
						}else {

						// Person conversation. The display name comes from the all-user map and is
						// overwritten by the friend map when the user is there too. Each map entry
						// found also has its count set to notread, keeping the shared maps in step
						// with this list.
						if (GlobalShared.getAllUserMap(context).get(
								GetPersonalInfo.getUsernameWithFrom(friendid)) != null) {
							name = GlobalShared.getAllUserMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid))
									.getName();
							usrname = GlobalShared.getAllUserMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid))
									.getUserName();
							GlobalShared.getAllUserMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid)).setMsgCount(notread);
							// 获取个人个性化消息(未读数和时间)
						}
						if (GlobalShared.getAllFriendMap(context).get(
								GetPersonalInfo.getUsernameWithFrom(friendid)) != null) {
							name = GlobalShared.getAllFriendMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid))
									.getName();
							usrname = GlobalShared.getAllFriendMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid))
									.getUserName();
							GlobalShared.getAllFriendMap(context).get(
									GetPersonalInfo.getUsernameWithFrom(friendid)).setMsgCount(notread);
						}
						user.setName(name);
						user.setUserName(usrname);
					}
					user.setTheLastMsg(message);

					user.setTheLastMsgStatus(last.getInt(2));
					user.setMsgCount(notread);
					user.setPinyin(PinyinUtil.getPinyin(name));
					// An entry is kept only with a non-empty name and a real group id. A group
					// with no name in the group table, or a person found in neither map, is
					// dropped and adds nothing to ALL_MESSAGE.
					if (!"".equals(user.getName()) && user.getName() != null && !"0@0@".equals(user.getGroupId())) {
						if (notread != 0)
							Constant.ConValue.ALL_MESSAGE += notread;
						// A name containing "addfriend" puts the entry at the head of the list.
						// The comparator below also ranks such entries ahead of all others.
						if (user.getName().indexOf("addfriend") >= 0) {
							// 加为好友
							userList.add(0, user);
						} else {
							if (StringUtils.isNotBlank(groupid)) {
								userList.add(user);
							} else {
								if (!StringUtils.isNotBlank(groupid)) {
									// A person entry is added only when its username key is found
									// in one of the two contact maps.
									if (GlobalShared.getAllUserMap(context).containsKey(
											GetPersonalInfo.getUsernameWithFrom(friendid))
											|| GlobalShared.getAllFriendMap(context)
											.containsKey(
													GetPersonalInfo
															.getUsernameWithFrom(friendid))) {
										userList.add(user);
									}
								}
							}
						}
					}
				}
				last.close();
			}
			if (c != null) {
				c.close();
			}
			// The newest conversation first (the add-friend entry stays on top): the grouped query's
			// order rests on the same arbitrary row.
			Collections.sort(userList, new Comparator<User>() {
				@Override
				public int compare(User a, User b) {
					boolean fa = a.getName().indexOf("addfriend") >= 0;
					if (fa != b.getName().indexOf("addfriend") >= 0) {
						return fa ? -1 : 1;
					}
					// Reverse string order on sj. The string that compares greater comes first,
					// which is the later time when all transtime values share one fixed-width
					// format.
					return b.getSj().compareTo(a.getSj());
				}
			});
			return userList;
		}
		return userList;
	}

	/**
	 * The newest shown row of one conversation: msg, transtime, success, uuid. The grouped query in
	 * selectfriends leaves those columns to the row SQLite picks, which is the oldest.
	 */
	private Cursor newestRow(String own, String groupid, String friendid) {
		// The two branches repeat the filters the grouped query used for groups and for person
		// chats, so a conversation that query reported has at least one row here.
		String table = DatabaseModel.DATABASE_MESSAGE_TABLE;
		Cursor cursor = StringUtils.isNotBlank(groupid)
				? mDb.rawQuery("select msg, transtime, success, uuid from " + table
						+ " where userid=? and groupid=? and success<>-2 order by transtime desc limit 1", new String[]{own, groupid})
				: mDb.rawQuery("select msg, transtime, success, uuid from " + table
						+ " where userid=? and friendid=? and groupid is null and success<>-2 order by transtime desc limit 1", new String[]{own, friendid});
		// Callers read the columns by index and must close the returned cursor themselves.
		cursor.moveToFirst();
		return cursor;
	}


		public void closeDB() {
		}

		/**
		 * Stores offline messages as unread (isread 1) in one exclusive transaction committed at
		 * the end. An empty uuid is passed, so each row gets a freshly generated one.
		 */
		public void OfflineinsertMessage(List<Msg> offMsgList) {
			String own = CommonUtils.getInstance(context).getOwnId();
			// 开启一个事务
			mDb.beginTransaction();
			try {
				for (Msg msg : offMsgList) {
					insertMessage(msg.getGroupId(), msg.getFriendid(), msg.getMsg(),
							msg.getDate(), msg.getType(), own,1,"");
				}
				// 设置事务处理成功，不设置会自动回滚不提交
				mDb.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
				LogManager.e(TAG, e.getMessage());
			} finally {
				try {
					if(mDb.inTransaction()){
						// 结束事务
						mDb.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	}

		/**
		 * Builds and inserts one message row, returning the values stored, or null when the insert
		 * threw. groupid is set only for a non-blank id, trimmed, so person chats keep groupid
		 * null, which the "groupid is null" filters elsewhere rely on. A blank uuid is replaced by
		 * StringUtils.getUUID().
		 */
		private ContentValues insert(String groupId, String friendid, String messages,
				String time, String type,String own,int isread,int issuccess,String uuid) {
		ContentValues values = null;
		values = new ContentValues();
		values.put("userid", own);
		values.put("friendid", friendid);
		values.put("transtime", time);
		values.put("type", type);
		values.put("success",issuccess);
		values.put("isread",isread);
		if (StringUtils.isNotBlank(groupId)) {
			values.put("groupid", groupId.trim());
		}
			// doGruopMsg needs non-null text. A group-event payload is turned into display text
			// here, so the stored msg column holds the rewritten text.
			messages = doGruopMsg(messages);
			values.put("msg", messages);
		if (StringUtils.isBlank(uuid)){
			uuid = StringUtils.getUUID();
		}
		values.put("uuid", uuid);

			try {
				// CONFLICT_ABORT undoes only this row on a constraint conflict and keeps the open
				// transaction. The exception is caught here, so callers
				// that loop inside a transaction keep going and get null for that row.
				mDb.insertWithOnConflict(DatabaseModel.DATABASE_MESSAGE_TABLE,
						null, values, SQLiteDatabase.CONFLICT_ABORT);
			} catch (SQLiteException e) {
				e.printStackTrace();
				LogManager.e(TAG, e.getMessage());
				values = null;
			}
			return values;
		}
		/**
		 * Overload with a null uuid, so insert generates one on every call.
		 */
		private ContentValues insert(String groupId, String friendid, String messages,
				String time, String type,String own,int isread,int issuccess) {
			return insert(groupId, friendid, messages, time, type, own, isread, issuccess, null);
		}
		/**
		 * Rewrites group-event payloads into readable lines. For the delete, kick and leave
		 * markers, the JSON is cut from the end of the marker through the last "}" and parsed with
		 * Gson into GroupNew or GroupLeave; create and join become one fixed line. Text with none
		 * of these markers falls to the last branch, and messages must be non-null.
		 */
		private String doGruopMsg(String messages) {
		if (messages.contains("*+-@=-*d*e*l*e*t*e"))// 解散群组
		{
			String groupInfo = messages.substring(messages.indexOf("*+-@=-*d*e*l*e*t*e")
					+ "*+-@=-*d*e*l*e*t*e".length(), messages.lastIndexOf("}") + 1).trim();
			messages = "群组信息:" + new Gson().fromJson(groupInfo, GroupNew.class).getGroupName() + "被解散";
		} else if (messages.contains("*+-@=-*k*i*c*k"))// 移除群组
		{
			String gInfo = messages.substring(messages.indexOf("*+-@=-*k*i*c*k")
					+ "*+-@=-*k*i*c*k".length(), messages.lastIndexOf("}") + 1).trim();
			GroupNew GN = new Gson().fromJson(gInfo, GroupNew.class);
			String na = "您";
			// In the kick case the default name is kept when the kicker is the signed-in account.
			// Otherwise the all-user map's display name is used, or the kicker's username when the
			// map has no entry.
			if (!CommonUtils.getInstance(context).getOwnId().equals(GN.getKicker().trim())) {
				User user = GlobalShared.getAllUserMap(context).get(GetPersonalInfo.getUsernameWithFrom(GN.getKicker()));
				if (user != null) {
					na = user.getName();
				} else {
					na = GetPersonalInfo.getUsernameWithFrom(GN.getKicker());
				}
			}
			messages = na + "已经被移出" + GN.getGroupName() + "群组";
		} else if (messages.contains("*+-@=-*c*r*e*a*t*e")|| messages.contains("*+-@=-*j*o*i*n"))// 加入群组
		{
			messages = "群组信息:新加入一个群";
		} else if (messages.contains("*+-@=-*l*e*a*v*e"))// 离开群组
		{
			String groupInfo = messages.substring(messages.indexOf("*+-@=-*l*e*a*v*e")
					+ "*+-@=-*l*e*a*v*e".length(), messages.lastIndexOf("}") + 1).trim();
			GroupLeave groupLeave = new Gson().fromJson(groupInfo, GroupLeave.class);
			messages = "群组信息:" + groupLeave.getLeaverName() + "离开了群" + groupLeave.getGroupName();
		} else if (messages.indexOf("\\#\\$") > 0) {
			String[] str = messages.split("\\#\\$");
			if (str.length > 0) {
				messages = str[0];
			}
		}
		return messages;
	}
	/**
	 * True when grouid is the id of a group in the cached list. getGroupList is called on each
	 * loop pass, and once filled it returns the same cached list every time.
	 */
	public boolean CompareToGroupId(String grouid){

		List<String> strs =new ArrayList<String>();
		for (int i=0;i<getGroupList().size();i++){
			strs.add(getGroupList().get(i).getId());
		}
		if (strs.contains(grouid)){
			return true;
		}
		return false;
	}
		private String doIfStrNull(String check) {
		return check == null ? "" : check;
	}

		/**
		 * Root categories are stored with the literal parent "null" by insertNoticeClassify, so
		 * this returns the roots together with their children.
		 */
		public List<NoticeClassify> getNoticeClassifys(){
			return getNoticeClassifyByFatherId("null");
		}

		/**
		 * 根据父通知id,得到它所属的子通知
		 * @param pid
		 * @return
		 */
		public List<NoticeClassify> getNoticeClassifyByFatherId(String pid){
			// A null pid becomes the string "null", the same literal insertNoticeClassify stores
			// for roots.
			if (pid == null) {
				pid = "null";
			}
			String userid=CommonUtils.getInstance(context).getOwnId();
			List<NoticeClassify> ncList = new ArrayList<NoticeClassify>();
			Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_NOTICE_CLASSIFY,
					new String[] { "userid", "columnName", "noticeid", "fathernoticeid", "notreadcount"}, "userid=? and fathernoticeid=?",
					new String[]{userid,pid}, null, null,"id asc" , null);
			while (cursor.moveToNext()) {
				NoticeClassify nc = new NoticeClassify();
				String id = cursor.getString(cursor.getColumnIndex("noticeid"));
				String columnName = cursor.getString(cursor.getColumnIndex("columnName"));
				nc.setText(columnName);
				nc.setId(id);
				nc.setNotreadcount(cursor.getString(cursor.getColumnIndex("notreadcount")));
				// Children are loaded for roots only, so the tree is two levels deep. Example:
				// root A with child B, which has child C, gives A.children = [B], and B's children
				// are never set.
				if (pid.equals("null")) {
					nc.setChildren(getNoticeClassifyByFatherId(id));
				}
				ncList.add(nc);
			}
			// An empty result is returned as null, not as an empty list, so a root with no
			// children gets null children.
			if (ncList.isEmpty()) {
				ncList = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			return ncList;
		}

/**
 * Returns one page of a category's notices, newest fbsj first, using pageToLimit; page 2 gives
 * rows 21 to 40. Each notice's id is read from infomation_id.
 */
public List<SchoolNotice> getNotices(String noticeid, int page) {

      String userid = CommonUtils.getInstance(context).getOwnId();
      List<SchoolNotice> noticeList = new ArrayList<SchoolNotice>();

      Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_NOTICE_TABLE,
             new String[]{"userid", "attachsid", "noticeid", "xxbt", "fbsj",
                   "info", "infomation_id", "scrq", "ydbj", "columnName", "id", "fbr"}, "userid=? and noticeid=?",
             new String[]{userid, noticeid}, null, null, "fbsj desc", pageToLimit(page));
      while (cursor.moveToNext()) {
         SchoolNotice sn = new SchoolNotice();
         String columnName = cursor.getString(cursor.getColumnIndex("columnName"));
         sn.setColumnName(columnName);
         sn.setFjrsf(cursor.getString(cursor.getColumnIndex("fbr")));
         sn.setFbsj(cursor.getString(cursor.getColumnIndex("fbsj")));
         sn.setXxbt(cursor.getString(cursor.getColumnIndex("xxbt")));
         sn.setInfo(cursor.getString(cursor.getColumnIndex("info")));
         sn.setId(cursor.getString(cursor.getColumnIndex("infomation_id")));
         sn.setScrq(cursor.getString(cursor.getColumnIndex("scrq")));
         sn.setYdbj(cursor.getString(cursor.getColumnIndex("ydbj")));
         noticeList.add(sn);
      }

      if (cursor != null) {
         cursor.close();
      }
      return noticeList;
}

		/**
		 * Returns all notice ids of the category, newest first, with no paging.
		 */
		public List<String> getNoticesIdList(String noticeid){
			String userid=CommonUtils.getInstance(context).getOwnId();
			List<String> list = new ArrayList<>();

			Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_NOTICE_TABLE,
					new String[] {"infomation_id"}, "userid=? and noticeid=?",
					new String[]{userid,noticeid}, null, null, "fbsj desc", null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("infomation_id")));
			}
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}

		/**
		 * Returns the attachments of one notice. The lookup uses noticeid only, not the signed-in
		 * account.
		 */
		public List<AttachFile> getAttachFilesById(String notid){
			List<AttachFile> attach = new ArrayList<AttachFile>();
			Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_ATTACHES_TABLE,
					new String[] { "attchid", "fileName", "scrq", "type"}, "noticeid=?",
					new String[]{notid}, null, null, null, null);
			while (cursor.moveToNext()) {
				AttachFile af = new AttachFile();
				af.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
				af.setId(cursor.getString(cursor.getColumnIndex("attchid")));
				af.setScrq(cursor.getString(cursor.getColumnIndex("scrq")));
				af.setFileType(cursor.getString(cursor.getColumnIndex("type")));
				attach.add(af);
			}
			if (cursor != null) {
				cursor.close();
			}
			return attach;
		}

		/**
		 * Returns true when the row was stored. SQLiteDatabase.insert reports failure by returning
		 * -1 rather than throwing.
		 */
		public boolean insertAttachFile(AttachFile attachFile,String noteid){
			ContentValues values = new ContentValues();
			values.put("attchid", attachFile.getId());
			values.put("fileName", attachFile.getFileName());
			values.put("scrq", attachFile.getScrq());
			values.put("type", attachFile.getFileType());
			values.put("noticeid", noteid);
			return (mDb.insert(DatabaseModel.DATABASE_ATTACHES_TABLE, null, values)) == -1 ? false
					: true;
		}

		/**
		 * A null parent is stored as the string "null", which marks a root category for
		 * getNoticeClassifys.
		 */
		public synchronized boolean insertNoticeClassify(NoticeClassify noticeClassify,String parentId) {
			ContentValues values = new ContentValues();
			String userid=CommonUtils.getInstance(context).getOwnId();
			values.put("userid", userid);
			values.put("columnName", noticeClassify.getText());
			values.put("fathernoticeid", parentId == null ? "null" : parentId);
			values.put("noticeid", noticeClassify.getId());
			values.put("notreadcount",noticeClassify.getNotreadcount());
			return (mDb.insert(DatabaseModel.DATABASE_NOTICE_CLASSIFY, null, values)) == -1 ? false
					: true;
		}

		/**
		 * Removes every category of this account.
		 */
		public void deleteNoticeClassify() {
			String userid=CommonUtils.getInstance(context).getOwnId();
			mDb.delete(DatabaseModel.DATABASE_NOTICE_CLASSIFY, "userid=?",
					new String[] { userid });
		}
	    /**
	     * 插入消息公告
	     * @param notice
	     * @return
	     */
		public synchronized boolean insertNotice(SchoolNotice notice) {
			// The notice's id goes into both infomation_id and noticeid. updateNotice, insertInfo
			// and setNoticeRead find rows by infomation_id.
			ContentValues values = new ContentValues();
			String userid=CommonUtils.getInstance(context).getOwnId();
			values.put("userid", userid);
			values.put("xxbt", notice.getXxbt());
			values.put("fbr", notice.getFjrsf());
			values.put("fbsj", notice.getFbsj());
			values.put("info", notice.getInfo());
			values.put("infomation_id", notice.getId());
			values.put("scrq", notice.getScrq());
			values.put("ydbj", notice.getYdbj());
			values.put("columnName", notice.getColumnName());
			values.put("noticeid", notice.getId());
			return (mDb.insert(DatabaseModel.DATABASE_NOTICE_TABLE, null, values)) == -1 ? false
					: true;

		}

	/**
	 * Matches on infomation_id for this account and returns false when no row changed, so a caller
	 * can tell an absent notice from an updated one.
	 */
	public synchronized boolean updateNotice(SchoolNotice notice) {
		ContentValues values = new ContentValues();
		String userid = CommonUtils.getInstance(context).getOwnId();
		values.put("xxbt", notice.getXxbt());
		values.put("fbr", notice.getFjrsf());
		values.put("fbsj", notice.getFbsj());
		values.put("info", notice.getInfo());
		values.put("scrq", notice.getScrq());
		values.put("ydbj", notice.getYdbj());
		values.put("columnName", notice.getColumnName());
		values.put("noticeid", notice.getId());
		return (mDb.update(DatabaseModel.DATABASE_NOTICE_TABLE, values, "userid=? and infomation_id=?", new String[]{userid, notice.getId()})) == 0 ? false
				: true;

	}
		/**
		 * Does nothing when either argument is null. Otherwise it replaces only the info column of
		 * the matching notice.
		 */
		public void insertInfo(SchoolNotice notice,String info){
			if (notice==null||info==null) {
				return;
			}
			String userid=CommonUtils.getInstance(context).getOwnId();
			ContentValues cv = new ContentValues();
			cv.put("info", info);
			mDb.update(DatabaseModel.DATABASE_NOTICE_TABLE, cv, "userid=? and infomation_id=?",
					new String[]{userid, notice.getId()});
		}

      /**
       * Converts a 1-based page into SQLite "offset,count". Page 3 gives "40,20", and page 0 or
       * below is treated as page 1 and gives "0,20".
       */
      public static String pageToLimit(int pageNum) {
         LogManager.i("DataBaseManager", "pageNum:" + pageNum);
         if (pageNum <= 0) {
            pageNum = 1;
         }
         return (SINGLE_PAGE_MAX * (pageNum - 1)) + "," + SINGLE_PAGE_MAX;
      }

	/**
	 * 设置公告已读未读
	 * @param notice
	 * @param read
	 */
		public void setNoticeRead(SchoolNotice notice,boolean read){
			// ydbj is stored as the text "1" for read and "0" for unread.
			String userid=CommonUtils.getInstance(context).getOwnId();
			ContentValues cv = new ContentValues();
			cv.put("ydbj", read?"1":"0");
			mDb.update(DatabaseModel.DATABASE_NOTICE_TABLE,  cv, "userid=? and infomation_id=?",
					new String[]{userid, notice.getId()});
		}

	/**
	 * 设置公告未读数
	 * @param classify
	 * @param notreadcount
	 */
		public void setNoticeNotreadNum(NoticeClassify classify,int notreadcount){
			// The count is stored as text.
			String userid=CommonUtils.getInstance(context).getOwnId();
			ContentValues cv = new ContentValues();
			cv.put("notreadcount",""+notreadcount);
			mDb.update(DatabaseModel.DATABASE_NOTICE_CLASSIFY,  cv, "userid=? and noticeid=?",
					new String[]{userid, classify.getId()});
		}

		/**
		 * Names of the tables that the queries in this class address.
		 */
		public static final class DatabaseModel {
		public static final int VERSION_NEW = 5;
		public static final int VERSION = 1;
		public static final int READ_MODEL = 1;
		public static final int WRITE_MODEL = 2;
		public static final String DATABASE_MESSAGE_TABLE = "messagetable";
		public static final String DATABASE_GROUP_TABLE = "groupTable";
		public static final String DATABASE_GROUP_MEMBER_TABLE = "groupMember";
		//附加表
		public static final String DATABASE_ATTACH_TABLE = "attachtable";
		//邮件表
		public static final String DATABASE_MAIL_TABLE = "mailtable";
		//单封邮件表
		public static final String DATABASE_ONEMAIL_TABLE = "onemailtable";
		//邮件接收人表
		public static final String DATABASE_MAIL_RECEIVER_TABLE = "receivertable";
		// 加好友验证消息表
		public static final String DATABASE_ADDFRIEND_TABLE = "addfriendtable";
		//公告列表
		public static final String DATABASE_NOTICE_TABLE = "noticeTable";
		//公告分类列表
		public static final String DATABASE_NOTICE_CLASSIFY = "noticeClassify";
		//公告附加
		public static final String DATABASE_ATTACHES_TABLE = "attachesTable";
	}

	/**
	 * 插入邮件
	 * @param mailMessageInfo
	 */
	public void mailInsert(MailMessageInfo mailMessageInfo) {
		// Every mail row also stores the list-level total and unreadCount, so selectMail can read
		// them back from any row of a page. Each mail is a separate insert with no transaction,
		// and SQLiteDatabase.insert reports a failed row as -1 while the loop goes on.
		try {
			String userownid = CommonUtils.getInstance(context).getOwnId();
			for (OneMailMessage info : mailMessageInfo.getMailList()) {
				ContentValues values = new ContentValues();
				values.put("total", mailMessageInfo.getTotal());
				values.put("unreadCount", mailMessageInfo.getUnreadCount());
				values.put("userownid", userownid);
				values.put("attachmentCount", info.getAttachmentCount());
				values.put("attachments", info.getattachmentsJson());
				values.put("deleted", info.getDeleted());
				values.put("folder", info.getFolder());
				values.put("forwardMailId", info.getForwardMailId());
				values.put("mailId", info.getId());
				values.put("mailFolderId", info.getMailFolderId());
				values.put("message", info.getMessage());
				values.put("readed", info.getReaded());
				values.put("receiverList", info.getReceiverJson());
				values.put("reply", info.getReply());
				values.put("replyMailId", info.getReplyMailId());
				values.put("sendDate", info.getSendDate());
				values.put("sender", info.getSender());
				values.put("senderName", info.getSenderName());
				values.put("senderType", info.getSenderType());
				values.put("star", info.getStar());
				values.put("subject", info.getSubject());
				values.put("urgent", info.getUrgent());
				mDb.insert(DatabaseModel.DATABASE_MAIL_TABLE, null, values);
			}
		}  catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 插入邮件
	 * @param mailMessageInfo
	 */
	public void mailInsertWithDx(DxMailMessageInfo mailMessageInfo) {
		// Same row layout as mailInsert for the Dx message types, written to the same mail table.
		try {
			String userownid = CommonUtils.getInstance(context).getOwnId();
			for (DxOneMailMessage info : mailMessageInfo.getMailList()) {
				ContentValues values = new ContentValues();
				values.put("total", mailMessageInfo.getTotal());
				values.put("unreadCount", mailMessageInfo.getUnreadCount());
				values.put("userownid", userownid);
				values.put("attachmentCount", info.getAttachmentCount());
				values.put("attachments", info.getattachmentsJson());
				values.put("deleted", info.getDeleted());
				values.put("folder", info.getFolder());
				values.put("forwardMailId", info.getForwardMailId());
				values.put("mailId", info.getId());
				values.put("mailFolderId", info.getMailFolderId());
				values.put("message", info.getMessage());
				values.put("readed", info.getReaded());
				values.put("receiverList", info.getReceiverJson());
				values.put("reply", info.getReply());
				values.put("replyMailId", info.getReplyMailId());
				values.put("sendDate", info.getSendDate());
				values.put("sender", info.getSender());
				values.put("senderName", info.getSenderName());
				values.put("senderType", info.getSenderType());
				values.put("star", info.getStar());
				values.put("subject", info.getSubject());
				values.put("urgent", info.getUrgent());
				mDb.insert(DatabaseModel.DATABASE_MAIL_TABLE, null, values);
			}
		}  catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页得到邮件，每次20条
	 * @param pageNum
	 * @return
	 */
	public synchronized MailMessageInfo selectMail(int pageNum,String forder) {
		LogManager.d("DataBaseManager", "pageNum :"+pageNum);
		MailMessageInfo mailMessageInfo = null;
		List<OneMailMessage> mailLists = new ArrayList<OneMailMessage>();
		int total = 0;
		int unreadCount = 0;
		OneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		// pageNum is 1-based: page 2 gives limit "20,20", the 21st to 40th mails of the folder,
		// newest sendDate first. Unlike pageToLimit, this method uses pageNum as given.
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and folder=?", new String[] { own,forder}, null, null, "sendDate desc",
				(SINGLE_PAGE_MAX * (pageNum-1))+","+SINGLE_PAGE_MAX);
		while (cursor.moveToNext()) {
			oneMailInfo = new OneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));
			// Overwritten on each row, so total and unreadCount end up taken from the last row of
			// the page and stay 0 for an empty page.
			unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
			total = cursor.getInt(cursor.getColumnIndex("total"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId);
			oneMailInfo.setId(mailId);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			// Attachment and receiver lists are stored as JSON text and rebuilt with Gson through
			// a TypeToken for the generic list type. A blank column leaves that list unset.
			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<ReceiverDTO>>(){}.getType();
				List<ReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}

			mailLists.add(oneMailInfo);
		}
		if (cursor != null) {
			cursor.close();
		}
		// An object is returned even when the page is empty, so callers receive a non-null value.
		mailMessageInfo = new MailMessageInfo();
		mailMessageInfo.setTotal(total);
		mailMessageInfo.setUnreadCount(unreadCount);
		mailMessageInfo.setMailList(mailLists);
		return mailMessageInfo;
	}

	/**
	 * 分页得到邮件，每次20条
	 * @param pageNum
	 * @return
	 */
	public synchronized DxMailMessageInfo selectMailWithDx(int pageNum,String forder) {
		LogManager.d("DataBaseManager", "pageNum :"+pageNum);
		DxMailMessageInfo mailMessageInfo = null;
		List<DxOneMailMessage> mailLists = new ArrayList<DxOneMailMessage>();
		int total = 0;
		int unreadCount = 0;
		DxOneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		// Dx twin of selectMail over the same table. Receivers are parsed as DxReceiverDTO instead
		// of ReceiverDTO.
		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and folder=?", new String[] { own,forder}, null, null, "sendDate desc",
				(SINGLE_PAGE_MAX * (pageNum-1))+","+SINGLE_PAGE_MAX);
		while (cursor.moveToNext()) {
			oneMailInfo = new DxOneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));
			unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
			total = cursor.getInt(cursor.getColumnIndex("total"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId);
			oneMailInfo.setId(mailId);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<DxReceiverDTO>>(){}.getType();
				List<DxReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}

			mailLists.add(oneMailInfo);
		}
		if (cursor != null) {
			cursor.close();
		}
		mailMessageInfo = new DxMailMessageInfo();
		mailMessageInfo.setTotal(total);
		mailMessageInfo.setUnreadCount(unreadCount);
		mailMessageInfo.setMailList(mailLists);
		return mailMessageInfo;
	}

	/**
	 *  得到邮件的数据库总条数
	 * @return
	 */
	public int getDataBaseCount() {
		// Counts this account's mail rows across all folders, distinct on id.
		Cursor cursor ;
		int count;
		String own = CommonUtils.getInstance(context).getOwnId();
        cursor = mDb
                .query(true, DatabaseModel.DATABASE_MAIL_TABLE,
                        new String[] {"id"}, "userownid=?",
                        new String[] {own}, null, null,
                        "sendDate desc", null);
		count = cursor.getCount();
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return count;
	}

	/**
	 * 得到数据库中的未读邮件数目
	 * @param folder
	 * @return
	 */
	public int getNotReadMailCount(String folder) {
		int count;
		String own = CommonUtils.getInstance(context).getOwnId();
		// count(*) yields exactly one row, so moveToFirst and getInt(0) are valid even when
		// nothing matches. readed 0 marks unread.
		String SqlStr="SELECT count(*) from " + DatabaseModel.DATABASE_MAIL_TABLE
				+ " WHERE userownid =?"
				+ " AND folder =? AND readed ='" + 0 + "'";
		Cursor cursor = mDb.rawQuery(SqlStr, new String[]{String.valueOf(own), String.valueOf(folder)});
		cursor.moveToFirst();
		count = cursor.getInt(0);
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return count;
	}

	/**
	 * 得到草稿邮件数目
	 * @param folder
	 * @return
	 */
	public int getDraftMailCount(String folder) {
		Cursor cursor ;
		int count;
		String own = CommonUtils.getInstance(context).getOwnId();
		// Counts every mail of the folder, read or not.
		String SqlStr="SELECT count(*) from " + DatabaseModel.DATABASE_MAIL_TABLE
				+ " WHERE userownid =?"
				+ " AND folder =?";
		cursor = mDb.rawQuery(SqlStr, new String[]{String.valueOf(own), String.valueOf(folder)});
		cursor.moveToFirst();
		count = cursor.getInt(0);
		if (cursor != null) {
			cursor.close(); // 关闭游标
		}
		return count;
	}

	/**
	 * 根据邮件mailFolderId得到邮件
	 * @param mailFolderId
	 * @return
	 */
	public synchronized OneMailMessage selectOneMail(String mailFolderId) {
		// Returns null when no row matches. If several rows share the mailFolderId, the last one
		// read, which is the oldest by sendDate, is returned. total and unreadCount are not read
		// here.
		OneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and mailFolderId=?", new String[] { own,mailFolderId}, null, null, "sendDate desc",
				null);
		while (cursor.moveToNext()) {
			oneMailInfo = new OneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId2 = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId2);
			oneMailInfo.setId(mailId);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<ReceiverDTO>>(){}.getType();
				List<ReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return oneMailInfo;
	}

	/**
	 * 根据邮件mailFolderId得到邮件
	 * @param mailFolderId
	 * @return
	 */
	public synchronized DxOneMailMessage selectOneMailWithDx(String mailFolderId) {
		// Dx twin of selectOneMail, with receivers parsed as DxReceiverDTO; null when nothing
		// matches.
		DxOneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and mailFolderId=?", new String[] { own,mailFolderId}, null, null, "sendDate desc",
				null);
		while (cursor.moveToNext()) {
			oneMailInfo = new DxOneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId2 = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId2);
			oneMailInfo.setId(mailId);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<DxReceiverDTO>>(){}.getType();
				List<DxReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return oneMailInfo;
	}

	/**
	 * 根据邮件mailId得到邮件
	 * @param mailId
	 * @return
	 */
	public synchronized OneMailMessage selectOneMailById(String mailId) {
		// Looks up by mailId instead of mailFolderId. It returns null when absent and the oldest
		// of several matching rows otherwise.
		OneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and mailId=?", new String[] { own,mailId}, null, null, "sendDate desc",
				null);
		while (cursor.moveToNext()) {
			oneMailInfo = new OneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId2 = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId2 = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId2);
			oneMailInfo.setId(mailId2);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<ReceiverDTO>>(){}.getType();
				List<ReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return oneMailInfo;
	}

	/**
	 * 根据邮件mailId得到邮件
	 * @param mailId
	 * @return
	 */
	public synchronized DxOneMailMessage selectOneMailByIdWithDx(String mailId) {
		// Dx twin of selectOneMailById.
		DxOneMailMessage oneMailInfo = null;
		String own = CommonUtils.getInstance(context).getOwnId();

		Cursor cursor = mDb.query(true, DatabaseModel.DATABASE_MAIL_TABLE,
				null, "userownid=? and mailId=?", new String[] { own,mailId}, null, null, "sendDate desc",
				null);
		while (cursor.moveToNext()) {
			oneMailInfo = new DxOneMailMessage();
			int attachmentCount = cursor.getInt(cursor.getColumnIndex("attachmentCount"));
			int deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
			String folder = cursor.getString(cursor.getColumnIndex("folder"));
			String forwardMailId = cursor.getString(cursor.getColumnIndex("forwardMailId"));
			String mailFolderId2 = cursor.getString(cursor.getColumnIndex("mailFolderId"));
			String mailId2 = cursor.getString(cursor.getColumnIndex("mailId"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			int readed = cursor.getInt(cursor.getColumnIndex("readed"));
			String receiverList = cursor.getString(cursor.getColumnIndex("receiverList"));
			int reply = cursor.getInt(cursor.getColumnIndex("reply"));
			String replyMailId = cursor.getString(cursor.getColumnIndex("replyMailId"));
			String sendDate = cursor.getString(cursor.getColumnIndex("sendDate"));
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
			String senderType = cursor.getString(cursor.getColumnIndex("senderType"));
			int star = cursor.getInt(cursor.getColumnIndex("star"));
			String subject = cursor.getString(cursor.getColumnIndex("subject"));
			int urgent = cursor.getInt(cursor.getColumnIndex("urgent"));
			String attachments = cursor.getString(cursor.getColumnIndex("attachments"));

			oneMailInfo.setAttachmentCount(attachmentCount);
			oneMailInfo.setDeleted(deleted);
			oneMailInfo.setFolder(folder);
			oneMailInfo.setForwardMailId(forwardMailId);
			oneMailInfo.setMailFolderId(mailFolderId2);
			oneMailInfo.setId(mailId2);
			oneMailInfo.setMessage(message);
			oneMailInfo.setReaded(readed);
			oneMailInfo.setReply(reply);
			oneMailInfo.setReplyMailId(replyMailId);
			oneMailInfo.setSendDate(sendDate);
			oneMailInfo.setSender(sender);
			oneMailInfo.setSenderName(senderName);
			oneMailInfo.setSenderType(senderType);
			oneMailInfo.setStar(star);
			oneMailInfo.setSubject(subject);
			oneMailInfo.setUrgent(urgent);

			if (StringUtils.isNotBlank(attachments)) {
				java.lang.reflect.Type listType = new TypeToken<List<AttachmentFile>>(){}.getType();
				List<AttachmentFile> list = new Gson().fromJson(attachments, listType);
				oneMailInfo.setAttachments(list);
			}

			if (StringUtils.isNotBlank(receiverList)) {
				java.lang.reflect.Type listType = new TypeToken<List<DxReceiverDTO>>(){}.getType();
				List<DxReceiverDTO> list = new Gson().fromJson(receiverList, listType);
				oneMailInfo.setReceiverList(list);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return oneMailInfo;
	}

	/**
	 * 生成(?,?,...)样式的占位符列表
	 * @param count 占位符个数
	 * @return
	 */
	private static String inPlaceholders(int count) {
		// Builds "(?,?,?)" for a count of 3; a count of 0 gives "()".
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.append(')').toString();
	}

	/**
	 * 删除选中的邮件
	 * @param mailFolderId 以逗号分隔的mailFolderId
	 */
	public void deteleMail(String mailFolderId){
		String own = CommonUtils.getInstance(context).getOwnId();
		//(a,b)样式
		String[] ids = mailFolderId.split(",", -1);
		// Split limit -1 keeps empty pieces, so "a,b," gives three ids ("a", "b", "") and three
		// placeholders. Each id is bound as its own argument after the account id, matching the
		// placeholder order in the SQL.
		List<Object> args = new ArrayList<Object>();
		args.add(own);
		Collections.addAll(args, ids);
		mDb.execSQL("delete from "
				+ DatabaseModel.DATABASE_MAIL_TABLE
				+ " where userownid=?"
				+ " and mailFolderId in " + inPlaceholders(ids.length) +" ", args.toArray());
	}

	/**
	 * 更新邮件标记
	 * @param star
	 * @param mailId 以逗号分隔的mailFolderId
	 */
	public void updataMailBox(String star,String mailId) {
		String own = CommonUtils.getInstance(context).getOwnId();
		// Bind order is star, account id, then the ids, matching the SET, userownid and IN-list
		// placeholders in that order.
		String[] ids = mailId.split(",", -1);
		List<Object> args = new ArrayList<Object>();
		args.add(star);
		args.add(own);
		Collections.addAll(args, ids);
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MAIL_TABLE
				+ " SET star =?" + " WHERE userownid =?"
				+ " AND mailFolderId in "+ inPlaceholders(ids.length) +" ", args.toArray());
	}

	/**
	 * 更新邮件阅读标记
	 * 1表示已阅读，0表示未阅读
	 * @param isRead
	 * @param mailId 以逗号分隔的mailFolderId
	 */
	public void updateReadMailBox(boolean isRead, String mailId) {
		String own = CommonUtils.getInstance(context).getOwnId();

		String[] ids = mailId.split(",", -1);
		List<Object> args = new ArrayList<Object>();
		args.add(own);
		Collections.addAll(args, ids);
		// readed is written into the SQL as 1 or 0 from isRead. Only the account id and the ids
		// are bound.
		mDb.execSQL("UPDATE " + DatabaseModel.DATABASE_MAIL_TABLE
				+ " SET readed =" + (isRead?1:0) + " WHERE userownid =?"
				+ " AND mailFolderId in "+ inPlaceholders(ids.length) +" ", args.toArray());
	}

	/**
	 * 更新已有邮件数据的部分内容到本地数据库中来
	 * @param oneMailMessage
	 * @return
	 */
	public OneMailMessage updateMail(OneMailMessage oneMailMessage) {
		// Overwrites message and attachments. receiverList is written only when the list has
		// entries, so an empty list keeps the stored receivers; getReceiverList must not return
		// null.
		String userownid = CommonUtils.getInstance(context).getOwnId();
		ContentValues values = new ContentValues();
		values.put("message", oneMailMessage.getMessage());
		values.put("attachments", oneMailMessage.getattachmentsJson());

		if (oneMailMessage.getReceiverList().size()>0) {
			values.put("receiverList", oneMailMessage.getReceiverJson());
		}

		int t = mDb.update(DatabaseModel.DATABASE_MAIL_TABLE, values, "userownid=? and mailFolderId=?",
				new String[]{userownid, oneMailMessage.getMailFolderId()});

		// Exactly one updated row means the stored mail was found, and the fresh read returns it
		// with all columns. Otherwise the argument comes back unchanged.
		if (t == 1) {
			return selectOneMail(oneMailMessage.getMailFolderId());
		}else {
			return oneMailMessage;
		}
	}

	/**
	 * 更新已有邮件数据的部分内容到本地数据库中来
	 * @param oneMailMessage
	 * @return
	 */
	public DxOneMailMessage updateMailWithDx(DxOneMailMessage oneMailMessage) {
		// Dx twin of updateMail, re-reading through selectOneMailWithDx when exactly one row
		// changed.
		String userownid = CommonUtils.getInstance(context).getOwnId();
		ContentValues values = new ContentValues();
		values.put("message", oneMailMessage.getMessage());
		values.put("attachments", oneMailMessage.getattachmentsJson());

		if (oneMailMessage.getReceiverList().size()>0) {
			values.put("receiverList", oneMailMessage.getReceiverJson());
		}

		int t = mDb.update(DatabaseModel.DATABASE_MAIL_TABLE, values, "userownid=? and mailFolderId=?",
				new String[]{userownid, oneMailMessage.getMailFolderId()});

		if (t == 1) {
			return selectOneMailWithDx(oneMailMessage.getMailFolderId());
		}else {
			return oneMailMessage;
		}
	}

	/**
	 * Same partial update as updateMail that also sets readed to 1. It returns nothing and does
	 * not re-read the row.
	 */
	public void updateMailWithRead(OneMailMessage oneMailMessage) {
		String userownid = CommonUtils.getInstance(context).getOwnId();
		ContentValues values = new ContentValues();
		values.put("message", oneMailMessage.getMessage());
		values.put("attachments", oneMailMessage.getattachmentsJson());
		values.put("readed", "1");

		if (oneMailMessage.getReceiverList().size()>0) {
			values.put("receiverList", oneMailMessage.getReceiverJson());
		}

		mDb.update(DatabaseModel.DATABASE_MAIL_TABLE, values, "userownid=? and mailFolderId=?",
				new String[]{userownid, oneMailMessage.getMailFolderId()});
	}

	/**
	 * Dx twin of updateMailWithRead.
	 */
	public void updateMailWithReadWithDx(DxOneMailMessage oneMailMessage) {
		String userownid = CommonUtils.getInstance(context).getOwnId();
		ContentValues values = new ContentValues();
		values.put("message", oneMailMessage.getMessage());
		values.put("attachments", oneMailMessage.getattachmentsJson());
		values.put("readed", "1");

		if (oneMailMessage.getReceiverList().size()>0) {
			values.put("receiverList", oneMailMessage.getReceiverJson());
		}

		mDb.update(DatabaseModel.DATABASE_MAIL_TABLE, values, "userownid=? and mailFolderId=?",
				new String[]{userownid, oneMailMessage.getMailFolderId()});
	}

	//**************************************<<     添加好友消息开始    >>**************************************/
	/**
	 * 插入添加好友信息
	 * @param groupId
	 * @param friendName
	 * @param time
	 * @param userName
	 */
	public void insertAddfriendMessage(String groupId, String friendName,
			String time,String userName) {

		// groupId must be non-null, since it is trimmed before storage.
		ContentValues values = null;
		values = new ContentValues();
		values.put("username", userName);
		values.put("friendname", friendName);
		values.put("transtime", time);
		values.put("groupid", groupId.trim());

		try {
			// With CONFLICT_ROLLBACK, a constraint conflict makes SQLite roll back the whole
			// current transaction, not just this row. The exception is logged and not rethrown.
			mDb.insertWithOnConflict(DatabaseModel.DATABASE_ADDFRIEND_TABLE,
					null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
		} catch (SQLiteException e) {
			e.printStackTrace();
			LogManager.e(TAG, e.getMessage());
		}


	}

	/**
	 * 根据username和friendname得到groupid
	 * @param userName
	 * @param friendName
	 * @return
	 */
	public synchronized String selectAddfriendGroupid(String userName,String friendName) {

		Cursor cu  = null;
		String groupId = null;
		try {
			// Returns the first matching row's groupid. When nothing matches, reading the empty
			// cursor throws, the catch closes the cursor, and null is returned.
			cu = mDb.query(true, DatabaseModel.DATABASE_ADDFRIEND_TABLE,
					new String[] { "groupid"}, "username=? and friendname=?",
					new String[] { userName,friendName }, null, null,
					null, null);
			cu.moveToFirst();
			groupId = cu.getString(0);
			if (cu != null) {
				cu.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cu != null) {
				cu.close();
			}
		}
		return groupId;
	}

	/**
	 * Errors are printed and swallowed, and the number of rows removed is not returned.
	 */
	public void deleteAddfriend(String userName,String friendName){
		try {
			mDb.delete(DatabaseModel.DATABASE_ADDFRIEND_TABLE, "username=? and friendname=?",
					new String[] { userName,friendName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
