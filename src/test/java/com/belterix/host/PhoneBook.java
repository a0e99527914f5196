/*
 * Keeps a small contacts database in an in-memory SQLite database so the app can read each
 * contact's name and phone numbers through a content resolver. onCreate builds two tables and two
 * views over them. Each call maps the URI path to one of these and runs the query or insert there.
 * Rows are written to raw_contacts or data, and reads through contacts and phones pick data rows
 * by their mime type.
 */
package com.belterix.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The device's phone book (the Contacts provider) as far as the app uses it: raw contacts whose
 * data rows give a name and phone numbers, read back as contacts (_id, display_name) and phones
 * (contact_id, data1 the number). Host registers it.
 */
public class PhoneBook extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives a database that lives only in memory, so each provider instance starts
		// empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		// The LEFT JOIN keeps a raw contact that has no name row, and its display_name is then
		// null; otherwise the name is data2 of its StructuredName row.
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, n.data2 AS display_name FROM raw_contacts r"
				+ " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
		// contact_id here is the raw contact's id, the same value the contacts view exposes as
		// _id, so a phone matches its contact directly.
		db.execSQL("CREATE VIEW phones AS SELECT _id, raw_contact_id AS contact_id, data1, data2 FROM data"
				+ " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	private static String table(Uri uri) {
		String path = uri.getPath();
		if ("/contacts".equals(path)) {
			return "contacts";
		} else if ("/data/phones".equals(path)) {
			return "phones";
		} else if ("/raw_contacts".equals(path)) {
			return "raw_contacts";
		}
		// Any path other than the three above, including the plain data URI, maps to the data
		// table.
		return "data";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The deleted column as nullColumnHack lets an empty ContentValues still insert a
		// raw_contacts row. The new row id is appended to the calling URI, e.g. id 3 turns
		// .../raw_contacts into .../raw_contacts/3. A failed insert returns -1, which is appended
		// in the same way.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), "deleted", values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
