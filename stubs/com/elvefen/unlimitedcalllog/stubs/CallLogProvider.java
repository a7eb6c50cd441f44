/*
 * Backs the app's call log reads and writes with one SQLite table; a calls/# URI is narrowed to
 * its row by an added _id condition.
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
import android.provider.CallLog.Calls;

/**
 * Stands in for the device's call log provider (authority "call_log", CallLog.Calls.CONTENT_URI)
 * under Robolectric. One in-memory SQLite table "calls" with the columns the app reads:
 * _id, number, date, duration, type. Serves calls and calls/#: query, insert, update, delete,
 * and notifies CallLog.Calls.CONTENT_URI after each change.
 */
public class CallLogProvider extends ContentProvider {

	private static final int CALLS = 1;
	private static final int CALL_ID = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(Calls.CONTENT_URI.getAuthority(), "calls", CALLS);
		sMatcher.addURI(Calls.CONTENT_URI.getAuthority(), "calls/#", CALL_ID);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Calls.NUMBER + " TEXT, " + Calls.DATE + " INTEGER, "
				+ Calls.DURATION + " INTEGER NOT NULL DEFAULT 0, " + Calls.TYPE + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Unlike the device's provider, this checks no READ_CALL_LOG or WRITE_CALL_LOG permission,
		// and a projection naming any column beyond the five created fails in SQLite.
		return mDb.query("calls", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != CALLS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mDb.insertOrThrow("calls", null, values);
		notifyChange();
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDb.update("calls", values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDb.delete("calls", where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return sMatcher.match(uri) == CALL_ID ? Calls.CONTENT_ITEM_TYPE : Calls.CONTENT_TYPE;
	}

	/** calls/# adds "_id = ?" to the given selection; an unknown URI throws. */
	private static String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
		case CALLS:
			return selection;
		case CALL_ID:
			return DatabaseUtils.concatenateWhere(selection, Calls._ID + " = ?");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (sMatcher.match(uri) != CALL_ID) {
			return selectionArgs;
		}
		return DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { String.valueOf(ContentUris.parseId(uri)) });
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
	}
}
