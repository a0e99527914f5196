/*
 * Creates and migrates the app's SQLite database schema. A fresh install runs onCreate, which
 * makes four core tables and then calls createTabelQuery; existing databases go through the
 * numbered steps of onUpgrade. createTabelQuery uses IF NOT EXISTS throughout, so every path can
 * call it again without error.
 */
package com.belterix.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库创建
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE = "mobile_im_xmpp";
	
	/**
	 * Current schema version; the constructors without a version argument open the default
	 * database at this version.
	 */
	private static final int VERSION = 6;
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}
	
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DatabaseHelper(Context context, int version) {
		this(context, DATABASE, version);
	}
	
	public DatabaseHelper(Context context) {
		this(context, DATABASE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogManager.d("Jiangx", "create a Database");
		// The unique constraint on (userid, uuid) lets each user store a given message uuid only
		// once.
		db.execSQL("create table messagetable(id integer primary key autoincrement,userid text,friendid text,groupid text,type text,"
				+ "msg text,isread integer,transtime timestamp,msgtype integer,success integer,uuid text,CONSTRAINT userServerId unique(userid,uuid))");
		db.execSQL("create table groupTable(id integer primary key autoincrement,userid text,groupid text,groupname text,hasName integer,scrq timestamp,announcement text,gag text)");
		db.execSQL("create table groupMember(id integer primary key autoincrement,userid text,groupid text,username text,name text,usertype text)");
		db.execSQL("create table addfriendtable(id integer primary key autoincrement,username text,friendname text,groupid text,transtime timestamp)");

		// addfriendtable already exists at this point, so its IF NOT EXISTS statement in
		// createTabelQuery has no effect.
		createTabelQuery(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogManager.e("Jiangx", "update a Database");
		try {
			// Each step runs when the upgrade crosses its version, so going from 2 to 6 applies
			// steps 3, 4, 5 and 6 in order.
			if (oldVersion < 2 && newVersion >= 2) {
			    // hasName is added only to databases at version 1.
			    if (oldVersion == 1) {
				    db.execSQL("ALTER TABLE groupTable ADD COLUMN hasName integer");
			    }
				createTabelQuery(db);
			}
			
			if (oldVersion < 3 && newVersion >= 3) {
				db.execSQL("ALTER TABLE messagetable ADD COLUMN uuid text");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS userServerId ON messagetable (userid,uuid)");
				// Rows without a uuid get their id copied in; ids are unique, so the new index on
				// (userid, uuid) still holds.
				db.execSQL("UPDATE messagetable SET uuid = id where uuid is null or uuid is ''");
				createTabelQuery(db);
			}
			
			if (oldVersion < 4 && newVersion >= 4) {
				db.execSQL("ALTER TABLE groupTable ADD COLUMN announcement text");
				createTabelQuery(db);
			}
			if (oldVersion < 5 && newVersion >= 5) {
				Log.i("xiaole", "newVersion:"+newVersion);
				db.execSQL("create table if not exists addfriendtable(id integer primary key autoincrement,username text,friendname text,groupid text,transtime timestamp)");
				createTabelQuery(db);
			}
			if (oldVersion < 6 && newVersion >= 6) {
				Log.i("xiaole", "newVersion:"+newVersion);
				db.execSQL("ALTER TABLE groupTable ADD COLUMN gag text");
				createTabelQuery(db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		// Skips the base onOpen for read-only connections.
		if (!db.isReadOnly()) {
		    super.onOpen(db);
		}
	}

	public SQLiteDatabase getSQLiteDatabase(int model) {
		return null;
	}
	
	private void createTabelQuery(SQLiteDatabase db) {
		// mailFolderId is unique, so a second row with the same mail folder id is rejected.
		db.execSQL("create table if not exists mailtable(id integer primary key autoincrement,"+
				"total integer,unreadCount integer,userownid text,attachmentCount integer,attachments text,"+
				"deleted integer,folder text,forwardMailId text,mailId text,mailFolderId text unique,"+
				"message text,readed integer,receiverList text,reply integer,replyMailId text,"+
				"sendDate text,sender text,senderName text,senderType text,star integer,subject text,urgent integer)");

		db.execSQL("create table if not exists noticeTable(id integer primary key autoincrement,attachsid text,"+
				"userid text,xxbt text,fbsj text,info text,infomation_id text,"+
				"scrq text,ydbj text,columnName text,fbr text,noticeid text)");

		db.execSQL("create table if not exists noticeClassify(id integer primary key autoincrement,columnName text,"+
				"userid text,notreadcount text,fathernoticeid text,noticeid text)");

		db.execSQL("create table if not exists attachesTable(attchid text primary key,fileName text,"+
				"scrq text,type text,noticeid text)");

		db.execSQL("create table if not exists addfriendtable(id integer primary key autoincrement,"+
				"username text,friendname text,groupid text,transtime timestamp)");
	}

}
