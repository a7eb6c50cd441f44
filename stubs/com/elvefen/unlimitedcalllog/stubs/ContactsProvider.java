/*
 * Keeps contacts and their data rows in SQLite; phone queries read a join, so each number carries
 * its contact's name, photo and star.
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

/**
 * Stands in for the device's contacts provider (authority "com.android.contacts") under
 * Robolectric. Two in-memory SQLite tables:
 * contacts (_id, display_name, photo_id, starred, times_contacted) and
 * data (_id, contact_id, mimetype, data1 = number, is_primary, data15 = photo blob).
 * Served URIs:
 * Contacts.CONTENT_URI and contacts/#: query, insert (seeding; the device only allows this
 * through raw contacts), update (e.g. STARRED), delete.
 * Data.CONTENT_URI and data/#: query (the photo query reads data15 of data/<photo id>), insert,
 * update, delete. Inserting a Photo row sets the contact's photo_id when it has none.
 * Phone.CONTENT_URI and data/phones/#: query over the phone rows joined with their contact
 * (data1, contact_id, display_name, photo_id, starred, is_primary, times_contacted), insert
 * (mimetype is set to Phone.CONTENT_ITEM_TYPE), update, delete.
 * Every change notifies Contacts.CONTENT_URI.
 */
public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int DATA = 3;
	private static final int DATA_ID = 4;
	private static final int PHONES = 5;
	private static final int PHONE_ID = 6;

	/**
	 * Only these columns exist on the phone URIs. The device's Phone table offers more, such as
	 * the number's type and label, and naming those here fails in SQLite.
	 */
	private static final String PHONES_TABLE = "(SELECT data." + Data._ID + " AS " + Data._ID + ", "
			+ Data.CONTACT_ID + ", " + Data.MIMETYPE + ", " + Phone.NUMBER + ", " + Data.IS_PRIMARY + ", "
			+ Contacts.DISPLAY_NAME + ", " + Contacts.PHOTO_ID + ", " + Contacts.STARRED + ", "
			+ Contacts.TIMES_CONTACTED + " FROM data JOIN contacts ON contacts." + Contacts._ID
			+ " = data." + Data.CONTACT_ID + ")";

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = ContactsContract.AUTHORITY;
		sMatcher.addURI(authority, "contacts", CONTACTS);
		sMatcher.addURI(authority, "contacts/#", CONTACT_ID);
		sMatcher.addURI(authority, "data", DATA);
		sMatcher.addURI(authority, "data/#", DATA_ID);
		sMatcher.addURI(authority, "data/phones", PHONES);
		sMatcher.addURI(authority, "data/phones/#", PHONE_ID);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Contacts.DISPLAY_NAME + " TEXT, " + Contacts.PHOTO_ID + " INTEGER, "
				+ Contacts.STARRED + " INTEGER NOT NULL DEFAULT 0, "
				+ Contacts.TIMES_CONTACTED + " INTEGER NOT NULL DEFAULT 0)");
		mDb.execSQL("CREATE TABLE data (" + Data._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Data.CONTACT_ID + " INTEGER NOT NULL, " + Data.MIMETYPE + " TEXT, "
				+ Phone.NUMBER + " TEXT, " + Data.IS_PRIMARY + " INTEGER NOT NULL DEFAULT 0, "
				+ Photo.PHOTO + " BLOB)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Unlike the device's provider, no READ_CONTACTS or WRITE_CONTACTS permission is checked
		// here.
		int match = match(uri);
		String table = (match == PHONES || match == PHONE_ID) ? PHONES_TABLE : table(match);
		return mDb.query(table, projection, where(uri, match, selection),
				whereArgs(uri, match, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		values = new ContentValues(values);
		if (match == PHONES) {
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		} else if (match != CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = mDb.insertOrThrow(table(match), null, values);
		if (match != CONTACTS && Photo.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
			ContentValues photo = new ContentValues();
			photo.put(Contacts.PHOTO_ID, id);
			mDb.update("contacts", photo, Contacts._ID + " = ? AND " + Contacts.PHOTO_ID + " IS NULL",
					new String[] { values.getAsString(Data.CONTACT_ID) });
		}
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = mDb.update(table(match), values, where(uri, match, selection),
				whereArgs(uri, match, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		// Deleting a contact here leaves its data rows in place, whereas the device's provider
		// deletes the contact's raw contacts and their data along with it.
		int count = mDb.delete(table(match), where(uri, match, selection),
				whereArgs(uri, match, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case CONTACTS:
			return Contacts.CONTENT_TYPE;
		case CONTACT_ID:
			return Contacts.CONTENT_ITEM_TYPE;
		case PHONES:
			return Phone.CONTENT_TYPE;
		case PHONE_ID:
			return Phone.CONTENT_ITEM_TYPE;
		default:
			return Data.CONTENT_TYPE;
		}
	}

	private static int match(Uri uri) {
		int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		return (match == CONTACTS || match == CONTACT_ID) ? "contacts" : "data";
	}

	/** Phone URIs add "mimetype = ?", URIs ending in an id add "_id = ?". */
	private static String where(Uri uri, int match, String selection) {
		if (match == PHONES || match == PHONE_ID) {
			selection = DatabaseUtils.concatenateWhere(selection, Data.MIMETYPE + " = ?");
		}
		if (match == CONTACT_ID || match == DATA_ID || match == PHONE_ID) {
			selection = DatabaseUtils.concatenateWhere(selection, Data._ID + " = ?");
		}
		return selection;
	}

	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		if (match == PHONES || match == PHONE_ID) {
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { Phone.CONTENT_ITEM_TYPE });
		}
		if (match == CONTACT_ID || match == DATA_ID || match == PHONE_ID) {
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
		}
		return selectionArgs;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
	}
}
