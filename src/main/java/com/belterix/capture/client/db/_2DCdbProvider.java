/*
 * Reads and writes goods_detail rows through DBHelper. Each call opens the database, does its work
 * and closes it. The db field keeps the last handle, so close can shut it if it is still open.
 */
package com.belterix.capture.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belterix.capture.client.model.Merchandize;

public class _2DCdbProvider {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public _2DCdbProvider(final Context context) {
		helper = new DBHelper(context);
	}
	
	public void insert() {
		db = helper.getWritableDatabase();
		// The same ContentValues object is filled twice, so the second insert writes a row with
		// the same column values as the first.
		ContentValues vlaues = new ContentValues();
		vlaues.put("code", "");
		vlaues.put("name", "");
		vlaues.put("price", 200710);
		vlaues.put("type", "");
		db.insert(_2DCdb.Table.TABLE_NAME, null, vlaues);

		vlaues.put("code", "");
		vlaues.put("name", "");
		vlaues.put("price", 200710);
		vlaues.put("type", "");
		db.insert(_2DCdb.Table.TABLE_NAME, null, vlaues);
		db.close();
	}
	
	public Merchandize query(String code) {
		db = helper.getWritableDatabase();
		Merchandize goods = null;
		String[] cols = {"code","name","price","type"};
		String selection = "code=?";
		String[] selectionArgs = { code };
		Cursor cursor =  db.query(_2DCdb.Table.TABLE_NAME, cols, selection, selectionArgs, null, null, null);
		// goods is created whenever the cursor is not null, so a code with no matching row returns
		// an empty Merchandize rather than null. When several rows match, the last row's values
		// win.
		if(cursor != null){
			goods = new Merchandize();
			while(cursor.moveToNext()){
				int codeIndex = cursor.getColumnIndex("code");
				int nameIndex = cursor.getColumnIndex("name");
				int priceIndex = cursor.getColumnIndex("price");
				int typeIndex = cursor.getColumnIndex("type");
				goods.setCode(cursor.getString(codeIndex));
				goods.setName(cursor.getString(nameIndex));
				goods.setPrice(cursor.getDouble(priceIndex));
				goods.setType(cursor.getString(typeIndex));
			}
			cursor.close();
			db.close();
			return goods;
		}
		return goods;
	}
	
	public void close() {
		if(db != null && db.isOpen()){
			db.close();
		}
	}
}
