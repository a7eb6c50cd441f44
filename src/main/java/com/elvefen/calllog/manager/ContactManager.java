/*
 * Keeps an in-memory index of device contacts, built from the provider's phone rows, and answers
 * dialer, name, favorite and frequent queries from it. buildContactInfoTask merges rows per
 * contact ID into one ContactInfo and fills a number map, a 101-bucket hash of numbers and a
 * name-sorted list. initContacts builds synchronously, and only when nothing is loaded yet.
 * buildContactInfoAsync rebuilds into new structures in the background whenever the dirty flag is
 * set. DBMonitor callbacks set that flag and broadcast the change. getContactInfo resolves a
 * number through the exact map, then through its bucket, and otherwise stores a number-only
 * ContactInfo.
 */
package com.elvefen.calllog.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.data.ContactInfo;
import com.elvefen.calllog.data.DialerSearchInfo;
import com.elvefen.calllog.util.CloseableUtil;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ModulesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ContactManager implements DBMonitor.DataChangeCallback {
	static ContactManager sInstance = null;
	/**
	 * Starts true so the first initContacts or buildContactInfoAsync call builds.
	 */
	private boolean mDirty = true;
	/**
	 * Once true, initContacts does nothing and later rebuilds go only through
	 * buildContactInfoAsync.
	 */
	private boolean mLoaded = false;
	private boolean mBuildInProgress = false;
	final int HASH_SIZE = 101;
	/**
	 * Exact-string cache; getContactInfo also adds lookup results to it, including number-only
	 * entries for unknown numbers.
	 */
	private HashMap<String, ContactInfo> mMapNumberToContactInfo =  null;
	/**
	 * Buckets keyed by the last six dialable characters, so "0123456789" and "+49 123-456789"
	 * share a bucket and can then be compared by ContactInfo.hasNumber.
	 */
	private ListContactInfo[] mHashListContactInfo = null;
	/**
	 * Sorted by name; every list and search query walks it in this order.
	 */
	private ArrayList<ContactInfo> mContactList = null;
	protected static final class ListContactInfo {
		private ArrayList<ContactInfo> mContacts;
		public final void addContactInfo(ContactInfo contactInfo) {
			// Created lazily, so an empty bucket holds no list.
			if (mContacts == null) mContacts = new ArrayList<ContactInfo>();
			mContacts.add(contactInfo);
		}
		public final ContactInfo findContactInfo(final String number) {
			if (mContacts != null) {
				// First match wins, so a number shared by several contacts resolves to the one
				// added to the bucket earliest.
				for (ContactInfo cInfo : mContacts) {
					if (cInfo.hasNumber(number)) {
						return cInfo;
					}
				}
			}
			return null;
		}
	}
	
	protected ContactManager() {
		mMapNumberToContactInfo =  new HashMap<String, ContactInfo>();
		mHashListContactInfo = new ListContactInfo[HASH_SIZE];
		mContactList = new ArrayList<ContactInfo>();

		ContactImageManager.instance();
		// Registered for change bit 1, the same bit onDataChange tests.
		DBMonitor.instance().registerObserver(this, 1);
		// Every bucket must exist before getHashKey results are used as indexes into the array.
		initHashListContact(mHashListContactInfo);
	}
	private void initHashListContact(ListContactInfo[] hashListContactInfo) {
		if (hashListContactInfo != null) {
			for (int i = 0; i < HASH_SIZE; i++) hashListContactInfo[i] = new ListContactInfo();
		}
	}

	private void clearHashListContact(ListContactInfo[] hashListContactInfo) {
		if (hashListContactInfo != null) {
			for (int i = 0; i < HASH_SIZE; i++) {
				if (hashListContactInfo[i].mContacts != null) {
					hashListContactInfo[i].mContacts.clear();
					// Set back to null so addContactInfo recreates the list lazily.
					hashListContactInfo[i].mContacts = null;
				}
			}
		}
	}

	@Override
	public void onDataChange(int changeType) {
		if ((changeType & 1)!= 0) {
			handleContactsChanged();
		}
	}
	
	protected void handleContactsChanged() {
		// Only marks the index stale; the rebuild happens on the next buildContactInfoAsync call.
		mDirty = true;
		BroadcastMessage.sendContactChanged();
	}
	
	protected boolean buildContactInfoTask(HashMap<String, ContactInfo> mapNumberToContactInfo,
			ListContactInfo[] hashListContactInfo, ArrayList<ContactInfo> contactList) {

		// Returns false on a null argument or any exception, in which case the passed structures
		// may be partly filled.
		if (mapNumberToContactInfo == null || hashListContactInfo == null || contactList == null) return false;
		
		Cursor cursorContacts = null;
		try {
			final String[] PHONES_PROJECTION = new String[] {	//arrays of columns to retrieve
					Phone.NUMBER,
					ContactsContract.Data.CONTACT_ID,
					Phone.DISPLAY_NAME,
					Phone.PHOTO_ID,
					Phone.RAW_CONTACT_ID,
					Phone.TYPE,
					Phone.STARRED,
					Phone.IS_PRIMARY,
					Phone.TIMES_CONTACTED};
			cursorContacts = AppContext.getAppContext().getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

			final int NUM_IDX = cursorContacts.getColumnIndex(Phone.NUMBER);
			final int CONTACT_ID_IDX = cursorContacts.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			final int DISPLAY_NAME_IDX = cursorContacts.getColumnIndex(Phone.DISPLAY_NAME);
			final int PHOTO_ID_IDX = cursorContacts.getColumnIndex(Phone.PHOTO_ID);
			final int RAW_ID_IDX = cursorContacts.getColumnIndex(Phone.RAW_CONTACT_ID);
			final int TYPE_IDX = cursorContacts.getColumnIndex(Phone.TYPE);
			final int STARRED_IDX = cursorContacts.getColumnIndex(Phone.STARRED);
			final int PRIMARY_IDX = cursorContacts.getColumnIndex(Phone.IS_PRIMARY);
			final int TIMES_CONTACTED_IDX = cursorContacts.getColumnIndex(Phone.TIMES_CONTACTED);

			// Keyed by contact ID: the first phone row of a contact creates its ContactInfo with
			// that row's name and photo, and later rows only add numbers. A contact with numbers A
			// and B is listed once, while the map and the buckets of A and B all point to it.
			SparseArray<ContactInfo> hashContactId = new SparseArray<ContactInfo>();

			while (cursorContacts.moveToNext()) {
				String curNumber = cursorContacts.getString(NUM_IDX);
				int curContactId = cursorContacts.getInt(CONTACT_ID_IDX);
				ContactInfo contactInfo = hashContactId.get(curContactId); 
				int type = ContactInfo.NumberInfo.NO_PHONE_TYPE;
				boolean isPrimary = false;
				boolean isStared = false;
				if (! cursorContacts.isNull(TYPE_IDX)) type = cursorContacts.getInt(TYPE_IDX);
				if (cursorContacts.isNull(PRIMARY_IDX)) isPrimary = false;
				else {
					if (cursorContacts.getInt(PRIMARY_IDX) > 0) isPrimary = true;
					else isPrimary = false;
				}
				if (cursorContacts.isNull(STARRED_IDX)) isStared = false;
				else {
					if (cursorContacts.getInt(STARRED_IDX) > 0) isStared = true;
					else isStared = false;
				}
				if (contactInfo == null) {
					contactInfo = new ContactInfo(	curNumber,
							cursorContacts.getInt(CONTACT_ID_IDX),
							cursorContacts.getString(DISPLAY_NAME_IDX),
							(cursorContacts.isNull(PHOTO_ID_IDX) ? ContactInfo.NO_PHOTO_ID : cursorContacts.getInt(PHOTO_ID_IDX)), 
							(cursorContacts.isNull(RAW_ID_IDX) ? ContactInfo.NO_RAWCONTACT_ID : cursorContacts.getInt(RAW_ID_IDX)),
							type, isStared, isPrimary,
							cursorContacts.isNull(TIMES_CONTACTED_IDX) ? 0 : cursorContacts.getInt(TIMES_CONTACTED_IDX));
					
					hashContactId.put(curContactId, contactInfo);
					contactList.add(contactInfo);

				}
				else contactInfo.addNumber(curNumber, type, isStared, isPrimary);
				// When two contacts share a number, the last row overwrites the map entry.
				mapNumberToContactInfo.put(curNumber, contactInfo);

				int hashKey = getHashKey(curNumber);
				hashListContactInfo[hashKey].addContactInfo(contactInfo); 
			}
			Collections.sort(contactList, new ContactInfo.ContactInfoComparatorName());			
		} 
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
			return false;
		}
		finally {
			CloseableUtil.cursorClose(cursorContacts);
		}
		return true;
	}
	
	
	/**
	 * Builds on the caller's thread; mDirty and mLoaded are set afterwards whatever the build
	 * returned.
	 */
	public synchronized void initContacts(){
		if (! mLoaded && mDirty && ! mBuildInProgress) {
			mBuildInProgress = true;
			try {
				mMapNumberToContactInfo.clear();
				mContactList.clear();
				clearHashListContact(mHashListContactInfo);
				buildContactInfoTask(mMapNumberToContactInfo, mHashListContactInfo, mContactList);
			} 
			catch (Exception ex) {
				ExceptionHandling.handleException(ex);
			}
			mDirty = false;
			mBuildInProgress = false;
			mLoaded = true;
		}
	}
	
	/**
	 * Builds into fresh structures off the main thread and swaps them in only in onPostExecute, so
	 * readers never see a half-built index. mDirty is cleared when the build starts, so a change
	 * during the build marks it again; a failed build sets it again, so the next call retries.
	 */
	public synchronized void buildContactInfoAsync() {
		if (mDirty && ! mBuildInProgress) {
			mBuildInProgress = true;
			mDirty = false;
			// Fresh structures, so the live ones stay readable until the swap.
			final HashMap<String, ContactInfo> mapNumberToContactInfo = new HashMap<String, ContactInfo>();
			final ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
			final ListContactInfo[] hashListContactInfo = new ListContactInfo[HASH_SIZE];
			initHashListContact(hashListContactInfo);

			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						return buildContactInfoTask(mapNumberToContactInfo, hashListContactInfo, contactList);
					}
					catch (Exception ex) {
						ExceptionHandling.handleException(ex);
					} 
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// On failure the old index stays in place and the next call retries.
					if (!result) {
						mDirty = true;
						mBuildInProgress = false;
					}
					else {
						// Entries from the old index, including number-only ones handed out by
						// getContactInfo, are marked dirty so holders can tell they are stale.
						for (ContactInfo cInfo : mMapNumberToContactInfo.values()) {
							cInfo.setDirty();
						}
						mMapNumberToContactInfo.clear();
						mContactList.clear();
						clearHashListContact(mHashListContactInfo);
						mMapNumberToContactInfo = mapNumberToContactInfo;
						mHashListContactInfo = hashListContactInfo;
						mContactList = contactList;
						// Cached photos are dropped so images are loaded again for the new data.
						ContactImageManager.instance().clearContactImage();
						mBuildInProgress = false;
						mLoaded = true;

						BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.CONTACTS);
					}
				}
			}.execute((Void[]) null);
		}
	}
	/**
	 * Returns the first matching number of the first matching contact and writes the number of
	 * matches seen to atomicCount. The scan stops once the count passes maxCount: with maxCount 1
	 * and a first contact matching two numbers, the count is 2 and the scan ends there. An empty
	 * filter gives null and a count of 0.
	 */
	public DialerSearchInfo getSmallDialSeach(String filter, AtomicInteger atomicCount, final int maxCount) {
		DialerSearchInfo searchResult = null;
		int count = 0;
		atomicCount.set(count);
		if (! TextUtils.isEmpty(filter)) {
			final ArrayList<ContactInfo.NumberInfo> machNumbers = new ArrayList<ContactInfo.NumberInfo>();
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.machDialer(filter, machNumbers)) {
					count += machNumbers.size();
					if ((searchResult == null) && (machNumbers.size() > 0)) {
						searchResult = new DialerSearchInfo(machNumbers.get(0), contactInfo);
					}
					if (count > maxCount) break;
				}
			}
			atomicCount.set(count);
		}
		
		return searchResult;
	}
	
	/**
	 * One result per matching number, in contact name order.
	 */
	public ArrayList<DialerSearchInfo> getDialSeach(String filter) {
		ArrayList<DialerSearchInfo> searchResult = new ArrayList<DialerSearchInfo>();
		if (! TextUtils.isEmpty(filter)) {
			final ArrayList<ContactInfo.NumberInfo> machNumbers = new ArrayList<ContactInfo.NumberInfo>();
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.machDialer(filter, machNumbers)) {
					for (ContactInfo.NumberInfo number : machNumbers) {
						searchResult.add(new DialerSearchInfo(number, contactInfo));
					}
				}
			}
		}
		return searchResult;
	}
	
	/**
	 * Every space-separated token must match. An empty filter returns the live list itself, not a
	 * copy, so callers must not change it.
	 */
	public ArrayList<ContactInfo> getContactList(String filter) {
		ArrayList<ContactInfo> searchResult = null;
		if (TextUtils.isEmpty(filter)) {
			searchResult = mContactList;
		}
		else {
			String[] tokensFilter = filter.split(" ");
			// A filter of only spaces, such as "   ", splits into an empty array and so returns
			// the whole list.
			if ((tokensFilter == null) || (tokensFilter.length == 0)) {
				searchResult = mContactList;
			}
			else {
				searchResult = new ArrayList<ContactInfo>();
				for (ContactInfo contactInfo : mContactList) {
					boolean match = true;
					for (String tokenFilter : tokensFilter) {
						if (! contactInfo.machSearch(tokenFilter)) {
							match = false;
							break;
						}
					}
					if (match) searchResult.add(contactInfo);
				}
			}
		}
		return searchResult;
	}

	/**
	 * Starred contacts only; the filter is matched as one string, not split into tokens.
	 */
	public ArrayList<ContactInfo> getFavoriteList(String filter) {
		final ArrayList<ContactInfo> searchResult = new ArrayList<ContactInfo>();
		for (ContactInfo contactInfo : mContactList) {
			if (contactInfo.mIsStared) {
				if (TextUtils.isEmpty(filter) || contactInfo.machSearch(filter)) {
					searchResult.add(contactInfo);
				}
			}
		}
		return searchResult;
	}

	/**
	 * Unstarred contacts contacted at least once, re-sorted by the frequency comparator; the
	 * setting can hide them all.
	 */
	public ArrayList<ContactInfo> getFrequentlyList(String filter) {
		final ArrayList<ContactInfo> searchResult = new ArrayList<ContactInfo>();
		if (! ModulesUtil.instance().getHideFrequentlyContacts()) {
			for (ContactInfo contactInfo : mContactList) {
				if (! contactInfo.mIsStared && (contactInfo.mTimesContacted > 0)) {
					if (TextUtils.isEmpty(filter) || contactInfo.machSearch(filter)) {
						searchResult.add(contactInfo);
					}
				}
			}
			Collections.sort(searchResult, new ContactInfo.ContactInfoComparatorFrequently());
		}
		return searchResult;
	}

	/**
	 * Writes STARRED to the provider directly; the index changes only after the change callback
	 * and a rebuild. Returns true if at least one row was updated.
	 */
	public final boolean updateContactFavorite(final int contactId, final boolean favorite) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(Contacts.STARRED, favorite ? 1 : 0);
			int nUpdated = AppContext.getAppContext().getContentResolver().update(Contacts.CONTENT_URI,
					values, Contacts._ID + " = " + String.valueOf(contactId), null);
			if (nUpdated > 0) result = true;
		}
		catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	/**
	 * Linear scan of the list; NO_CONTACT_ID always gives null.
	 */
	public final ContactInfo findContactInfo(final int contactId) {
		if (contactId != ContactInfo.NO_CONTACT_ID) {
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.mContactId == contactId) return contactInfo;
			}
		}
		return null;
	}
	
	public final ContactInfo getContactInfo(final String number) {
		ContactInfo result = mMapNumberToContactInfo.get(number);
		if (result == null) {
			int hashKey = getHashKey(number);
			result = mHashListContactInfo[hashKey].findContactInfo(number);
			if (result != null) {
				// Caches the bucket hit under this exact string, so the next lookup is a map hit.
				mMapNumberToContactInfo.put(number, result);
			}
			else {
				// Unknown numbers get a number-only ContactInfo in both the map and the bucket, so
				// repeat lookups return the same object until a rebuild swaps the index.
				result = new ContactInfo(number);
				mMapNumberToContactInfo.put(number, result);
				mHashListContactInfo[hashKey].addContactInfo(result);
			}
		}
		return result;
	}
	// hashes the last six dialable characters of the number into a bucket index
	private int getHashKey(final String number) {
		long hash = 5381;
		int readCount = 0;
		for (int i = number.length() - 1; (i >= 0) && (readCount < 6); i--) {
			final char c = number.charAt(i);
			if (PhoneNumberUtils.isDialable(c)) {
				// Hash times 33 plus the character, read from the end: "1" gives 5381 * 33 + 49 =
				// 177622, and 177622 % 101 = 64, while a number with no dialable character stays
				// 5381, giving bucket 28. Six characters keep the value below about 7e12, so the
				// long never overflows and the index stays in 0 to 100.
				hash = ((hash << 5) + hash) + c;
				readCount++;
			}
		}
		hash = hash % HASH_SIZE;
		return (int)hash;
	}

	/**
	 * Synchronized so concurrent first calls create a single instance.
	 */
	public static synchronized ContactManager instance() {
		if (sInstance == null) sInstance = new ContactManager();
		return sInstance;
	}
	
}
