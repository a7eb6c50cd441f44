/*
 * Keeps SMS rows in an in-memory SQLite table for tests, and unlike the device's SMS provider it
 * checks no READ_SMS or other permission.
 */
package com.elvefen.unlimitedcalllog.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the device's SMS provider (authority "sms", content://sms/) under Robolectric.
 * One in-memory SQLite table "sms" with the columns the app reads (_id, address, date, type;
 * type 1 = inbox, 2 = sent) and the message body. Serves content://sms/ and content://sms/#:
 * query, insert, update, delete, and notifies content://sms/ after each change.
 */
public class SmsProvider extends ContentProvider {

	public static final String AUTHORITY = "sms";
	public static final Uri CONTENT_URI = Uri.parse("content://sms/");

	private static final int SMS = 1;
	private static final int SMS_ID = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, null, SMS);
		sMatcher.addURI(AUTHORITY, "#", SMS_ID);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, "
				+ "date INTEGER, type INTEGER, body TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mDb.query("sms", projection, where(uri, selection), whereArgs(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != SMS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mDb.insertOrThrow("sms", null, values);
		notifyChange();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDb.update("sms", values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDb.delete("sms", where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return sMatcher.match(uri) == SMS_ID ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
	}

	/** content://sms/# adds "_id = ?" to the given selection; an unknown URI throws. */
	private static String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
		case SMS:
			return selection;
		case SMS_ID:
			return DatabaseUtils.concatenateWhere(selection, "_id = ?");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (sMatcher.match(uri) != SMS_ID) {
			return selectionArgs;
		}
		return DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { String.valueOf(ContentUris.parseId(uri)) });
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}
}
