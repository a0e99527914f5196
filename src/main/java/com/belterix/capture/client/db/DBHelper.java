/*
 * Opens or creates the capture_2dc.db SQLite file, which holds one goods_detail table whose
 * columns match the names in _2DCdb.Table.
 */
package com.belterix.capture.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, _2DCdb.DATABASE, null, _2DCdb.DATABASE_VERSION);
	}

	/**
	 * The name, factory and version arguments are ignored; the file name and version always come
	 * from _2DCdb.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, _2DCdb.DATABASE, null, _2DCdb.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE goods_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, price REAL, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
