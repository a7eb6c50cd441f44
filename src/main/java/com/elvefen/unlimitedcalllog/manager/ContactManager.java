/*
 * Keeps an in-memory index of the phone's contacts built from the Phone data table, and answers
 * lookups by number, contact id and search text. Each build fills three structures together: a
 * contact list sorted by name, a map from number to ContactInfo, and a 101-bucket hash table keyed
 * on the last dialable characters of each number. initContacts builds once, synchronously, into
 * the live structures. buildContactInfoAsync builds into fresh ones on a background thread and
 * swaps them in on the main thread. Contact changes reported by DBMonitor only set the dirty flag
 * and broadcast, so a later build call does the actual reload.
 */
package com.elvefen.unlimitedcalllog.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.data.DialerSearchInfo;
import com.elvefen.unlimitedcalllog.manager.DBMonitor.DataChange;
import com.elvefen.unlimitedcalllog.manager.DBMonitor.DataChangeCallback;
import com.elvefen.unlimitedcalllog.util.CloseableUtil;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ContactManager implements DataChangeCallback {
	
	static ContactManager sInstance = null;
	
	/**
	 * Starts true so the first build runs. Set again on a contact change or a failed async build.
	 */
	private boolean mDirty = true;
	/**
	 * Once true, initContacts does nothing, so any later reload goes through
	 * buildContactInfoAsync.
	 */
	private boolean mLoaded = false;
	/**
	 * Keeps a second build from starting while one is running.
	 */
	private boolean mBuildInProgress = false;
	
	final int HASH_SIZE = 101;
	
	/**
	 * Besides built contacts, getContactInfo adds every number it resolves here, including
	 * placeholders for unknown numbers.
	 */
	private HashMap<String, ContactInfo> mMapNumberToContactInfo = new HashMap<>();
	private ListContactInfo[] mHashListContactInfo = new ListContactInfo[HASH_SIZE];
	/**
	 * Sorted by name after each build. getContactList returns this list itself when there is no
	 * filter.
	 */
	private ArrayList<ContactInfo> mContactList = new ArrayList<>();
	
	protected ContactManager() {	
		
		ContactImageManager.instance();
		
		// Init observers
		DBMonitor.instance().registerObserver(this, DataChange.CONTACT_CHANGE);
		// Every slot must hold a ListContactInfo, because getContactInfo indexes the buckets
		// without a null check.
		initHashListContact(mHashListContactInfo);	
	}
	
	private void initHashListContact(ListContactInfo[] hashListContactInfo) {
		if (hashListContactInfo == null) {
			return;
		}
		int i = 0;
		for (i = 0; i < HASH_SIZE; ++i) {
			hashListContactInfo[i] = new ListContactInfo();
		}
	}
	
	/**
	 * Drops each bucket's list but keeps the ListContactInfo objects, so indexing stays valid
	 * after clearing.
	 */
	private void clearHashListContact(ListContactInfo[] hashListContactInfo) {
		if (hashListContactInfo == null) {
			return;
		}
		int i = 0;
		for (i = 0; i < HASH_SIZE; ++i) {
			if (hashListContactInfo[i].mContacts != null) {
				hashListContactInfo[i].mContacts.clear();
				hashListContactInfo[i].mContacts = null;
			}
		}
	}
	
	/* DataChangeCallback */
	@Override
	public void onDataChange(int whichData) {
		// Tested as a bit mask, so a batched notification carrying several flags still triggers.
		if ((whichData & DataChange.CONTACT_CHANGE) != 0) {
			handleContactsChanged();
			return;
		}
	}
	
	/**
	 * Does not reload. It only marks the data dirty and broadcasts, so listeners can start a
	 * rebuild.
	 */
	protected void handleContactsChanged() {
		mDirty = true;
		BroadcastMessage.sendContactChanged();
	}
	
	/**
	 * Fills the three structures it is given, reading one row per phone number. Rows with the same
	 * contact id are merged into one ContactInfo through addNumber, using a SparseArray local to
	 * this run. Each number maps to its contact and is added to its own bucket, so a contact with
	 * two numbers can sit in two buckets, or twice in one. Returns false on a null argument or any
	 * exception, which goes to ExceptionHandling; the structures may then be partly filled.
	 */
	protected boolean buildContactInfoTask(HashMap<String, ContactInfo> mapNumberToContactInfo,
			ListContactInfo[] hashListContactInfo, ArrayList<ContactInfo> contactList) {
		if (mapNumberToContactInfo == null 
				|| hashListContactInfo == null
				|| contactList == null) {
			return false;
		}
		
		Cursor cursor = null;
		try {
			final String[] COLUMNS = new String[] {
				Phone.NUMBER,
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,
				Phone.PHOTO_ID,
				Phone.STARRED,
				Phone.IS_PRIMARY,
				Phone.TIMES_CONTACTED };
				
			cursor = AppContext.getAppContext().getContentResolver()
				.query(Phone.CONTENT_URI, COLUMNS, null, null, null);
			
			final int INDEX_NUMBER = cursor.getColumnIndex(Phone.NUMBER);
			final int INDEX_CONTACT_ID = cursor.getColumnIndex(Phone.CONTACT_ID);
			final int INDEX_DISPLAY_NAME = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			final int INDEX_PHOTO_ID = cursor.getColumnIndex(Phone.PHOTO_ID);
			final int INDEX_STARED = cursor.getColumnIndex(Phone.STARRED);
			final int INDEX_IS_PRIMARY = cursor.getColumnIndex(Phone.IS_PRIMARY);
			final int INDEX_TIMES_CONTACTED = cursor.getColumnIndex(Phone.TIMES_CONTACTED);
			
			SparseArray<ContactInfo> hashContactId = new SparseArray<>();
			ContactInfo contactInfo;
			boolean stared;
			boolean primary;
			String number;
			int contactId;
			
			while(cursor.moveToNext()) {
				number = cursor.getString(INDEX_NUMBER);
				contactId = cursor.getInt(INDEX_CONTACT_ID);
				// The first row of a contact creates it. Name, photo id and times contacted come
				// from that row only.
				contactInfo = hashContactId.get(contactId);
				
				// A null or zero column counts as false.
				primary = (cursor.isNull(INDEX_IS_PRIMARY) ? false : (cursor.getInt(INDEX_IS_PRIMARY) > 0 ? true : false));
				stared = (cursor.isNull(INDEX_STARED) ? false : (cursor.getInt(INDEX_STARED) > 0 ? true : false));
				
				if (contactInfo == null) {					
					contactInfo = new ContactInfo(number, 
							cursor.getInt(INDEX_CONTACT_ID), 
							cursor.getString(INDEX_DISPLAY_NAME), 
							cursor.isNull(INDEX_PHOTO_ID) ? 0 : cursor.getInt(INDEX_PHOTO_ID),
							stared,
							primary,
							cursor.isNull(INDEX_TIMES_CONTACTED) ? 0 : cursor.getInt(INDEX_TIMES_CONTACTED));
					hashContactId.put(contactId, contactInfo);						
					contactList.add(contactInfo);
				} else {
					contactInfo.addNumber(number, stared, primary);
				}
				
				// assign to map
				mapNumberToContactInfo.put(number, contactInfo);
				hashListContactInfo[getHashKey(number)].addContactInfo(contactInfo);			
			}
			
			// Sorted once, after all rows are read.
			Collections.sort(contactList, new ContactInfo.ContactInfoComparatorName());
			return true;
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		} finally {
			CloseableUtil.cursorClose(cursor);
		}
		
		return false;
	}
	
	/**
	 * Synchronous first load. It runs only when not yet loaded, dirty, and no build is running,
	 * and refills the live structures in place on the calling thread. The flags end as loaded even
	 * if the build failed, so this method does not retry.
	 */
	public synchronized void initContacts() {
		if (mLoaded == false && mDirty == true && mBuildInProgress == false) {
			mBuildInProgress = true;
			try {
				// Clear old data
				mMapNumberToContactInfo.clear();
				mContactList.clear();
				clearHashListContact(mHashListContactInfo);
				// Build new data
				buildContactInfoTask(mMapNumberToContactInfo, mHashListContactInfo, mContactList);
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			} 				
			
			mDirty = false;
			mBuildInProgress = false;
			mLoaded = true;
		}
	}
	
	/**
	 * Builds into fresh structures in the background while the current data stays in use. The new
	 * data is swapped in only on success. The dirty flag is cleared when the build starts, so a
	 * change during the build marks the data dirty again.
	 */
	public synchronized void buildContactInfoAsync() {
		if (mDirty == true && mBuildInProgress == false) {
			mBuildInProgress = true;
			mDirty = false;
			
			final HashMap<String, ContactInfo> mapNumberToContactInfo = new HashMap<>();
			final ArrayList<ContactInfo> contactList = new ArrayList<>();
			// Fresh buckets are initialized because getContactInfo relies on every slot being set.
			final ListContactInfo[] hashListContactInfo = new ListContactInfo[HASH_SIZE];
			initHashListContact(hashListContactInfo);
	
			new AsyncTask<Void, Void, Boolean>() {
				protected Boolean doInBackground(Void... params) {
					try {
						return buildContactInfoTask(mapNumberToContactInfo, hashListContactInfo, contactList);
					} catch (Exception e) {
						ExceptionHandling.handleException(e);
						return false;
					}
				}
				
				// Runs on the main thread. Old ContactInfo objects in the map get setDirty before
				// the old structures are emptied and replaced by the new ones.
				protected void onPostExecute(Boolean result) {
					if (result == true) {
						// Clear old data
						for (ContactInfo cInfo : mMapNumberToContactInfo.values()) {
							cInfo.setDirty();
						}
						mMapNumberToContactInfo.clear();
						mContactList.clear();
						clearHashListContact(mHashListContactInfo);
					
						// Assign new data
						mMapNumberToContactInfo = mapNumberToContactInfo;
						mHashListContactInfo = hashListContactInfo;
						mContactList = contactList;
						
						// Clear cached data
						ContactImageManager.instance().clearContactImage();
						
						mBuildInProgress = false;
						mLoaded = true;
						BroadcastMessage.sendRefresh(DataChange.CONTACT_CHANGE);
					} else {
						// mDirty is set again, so the next call retries the build.
						mDirty = true;
						mBuildInProgress = false;	
					}
				};
			}.execute((Void)null);	
		}
	}
	
	/**
	 * Walks contacts in name order, adding each contact's matched numbers to a running count. The
	 * first matched number becomes the result. Scanning stops once the count exceeds the maximum.
	 * For example, with a maximum of 5 and contacts matching 3, 2 and 1 numbers, the totals are 3,
	 * 5 and then 6, so it stops and reports 6. atomicCount is reset to 0 even for an empty search.
	 */
	public DialerSearchInfo getSmallDialSeach(String strSearch, AtomicInteger atomicCount, int maxQuickSearchNumberResult) {
		DialerSearchInfo dialSearchInfo = null;
		
		int matchNumber = 0;
		atomicCount.set(0);
		
		if (TextUtils.isEmpty(strSearch) == false) {
			
			ArrayList<String> macthList = new ArrayList<>();
			
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.machDialer(strSearch, macthList) == true) {
					matchNumber += macthList.size();
					if (dialSearchInfo == null && macthList.size() > 0) {
						dialSearchInfo = new DialerSearchInfo(macthList.get(0), contactInfo);
					}
					if (matchNumber > maxQuickSearchNumberResult ) {
						break;
					}
				}
			}				
			
			atomicCount.set(matchNumber);
		}
		
		return dialSearchInfo;
	}
	
	/**
	 * One entry per matched number of every matching contact, in name order.
	 */
	public ArrayList<DialerSearchInfo> getDialSeach(String strSearch) {
		ArrayList<DialerSearchInfo> result = new ArrayList<>();
		
		if (TextUtils.isEmpty(strSearch) == false) {
			ArrayList<String> macthList = new ArrayList<>();
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.machDialer(strSearch, macthList) == true) {					
					for (String number : macthList) {
						result.add(new DialerSearchInfo(number, contactInfo));
					}
				}
			}	
		}
		
		return result;
	}
	
	/**
	 * Each space-separated token must match for a contact to be kept.
	 */
	public ArrayList<ContactInfo> getContactList(String strSearch) {
		if (TextUtils.isEmpty(strSearch) == true) {
			return mContactList;
		}
		
		String tokensFilter[] = strSearch.split(" ");
		if (tokensFilter == null || tokensFilter.length == 0) {
			return mContactList;
		}
		
		ArrayList<ContactInfo> result = new ArrayList<>();			
		for (ContactInfo contactInfo : mContactList) {
			boolean match = true;
			for (String tokenFilter : tokensFilter) {
				if (!contactInfo.machSearch(tokenFilter)) {
					match = false;
					break;
				}
			}					
			if (match) {
				result.add(contactInfo);
			}
		}
		return result;
	}
	
	/**
	 * Starred contacts in name order. The whole search string is matched as one piece, not split
	 * into tokens.
	 */
	public ArrayList<ContactInfo> getFavoriteList(String strSearch) {
		ArrayList<ContactInfo> result = new ArrayList<>();
		for (ContactInfo contactInfo : mContactList) {
			if (contactInfo.mIsStared) {
				if (TextUtils.isEmpty(strSearch) == true
						|| contactInfo.machSearch(strSearch)) {
					result.add(contactInfo);
				}
			}
		}
		return result;
	}
	
	/**
	 * Non-starred contacts contacted at least once, re-sorted by the frequency comparator instead
	 * of by name.
	 */
	public ArrayList<ContactInfo> getFrequentlyList(String strSearch) {
		ArrayList<ContactInfo> result = new ArrayList<>();
		
		for (ContactInfo contactInfo : mContactList) {
			if (!contactInfo.mIsStared && contactInfo.mTimesContacted > 0) {
				if (TextUtils.isEmpty(strSearch) == true
						|| contactInfo.machSearch(strSearch)) {
					result.add(contactInfo);
				}
			}
		}
		
		Collections.sort(result, new ContactInfo.ContactInfoComparatorFrequently());
		
		return result;
	}
	
	/**
	 * Writes STARRED to the provider only; the in-memory list is not touched here. Returns true
	 * when at least one row was updated.
	 */
	public final boolean updateContactFavorite(final int contactId, final boolean favorite) {
		try {
			ContentValues values = new ContentValues();
			values.put(Contacts.STARRED, favorite ? 1 : 0);
			return AppContext.getAppContext().getContentResolver()
					.update(Contacts.CONTENT_URI, values, Contacts._ID + " = " + String.valueOf(contactId), null) > 0;
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
			
		return false;
	}
	
	/**
	 * Linear scan of the list. An id of 0 always gives null.
	 */
	public final ContactInfo findContactInfo(int contactID) {		
		if (contactID != 0) {
			for (ContactInfo contactInfo : mContactList) {
				if (contactInfo.mContactId == contactID) {
					return contactInfo;
				}				
			}
		}
		
		return null;
	}
	
	/**
	 * Three-step lookup: an exact map hit; then a scan of the number's bucket using hasNumber,
	 * whose hit is cached under this exact string; otherwise a placeholder ContactInfo(number) is
	 * stored in both the map and the bucket. Repeat lookups of that string then return the same
	 * object, until a successful async build replaces the structures.
	 */
	public final ContactInfo getContactInfo(String number) {
		ContactInfo contactInfo = null;
		
		contactInfo = mMapNumberToContactInfo.get(number);
		if (contactInfo != null) {
			return contactInfo;
		} else {
			int hashKey = getHashKey(number);
			contactInfo = mHashListContactInfo[hashKey].findContactInfo(number);
			if (contactInfo != null) {
				mMapNumberToContactInfo.put(number, contactInfo);							
				return contactInfo;
			} else {
				contactInfo = new ContactInfo(number);
				mMapNumberToContactInfo.put(number, contactInfo);
				mHashListContactInfo[hashKey].addContactInfo(contactInfo);
				return contactInfo;
			}
		}		
	}
	
	// djb2 hash over the last 6 dialable characters of the number
	private final int getHashKey(String number) {
		final int MAX_NUMBER = 6;
		
		int readCount = 0;
		long hash = 5381;
		char c;
		
		// Scans from the end and skips non-dialable characters, so "555-1234" and "+1 555 555
		// 1234" both read 4,3,2,1,5,5 and land in the same bucket.
		for (int i = number.length() - 1; i >= 0; --i) {
			if (readCount >= MAX_NUMBER) {
				break;
			}
			
			c = number.charAt(i);
			if (PhoneNumberUtils.isDialable(c)) {
				// hash * 33 + c. At most six steps from 5381 stay near 7e12, far below long's
				// limit, so the value stays positive.
				hash = ((hash << 5) + hash) + c;
				++readCount;
			}
		}
		
		// Result is in 0..100.
		hash = hash % HASH_SIZE;
		
		return (int) hash;
	}
	
	/**
	 * One hash bucket. Its list is created lazily on the first add; findContactInfo returns the
	 * first match in insertion order.
	 */
	protected static final class ListContactInfo {
		private ArrayList<ContactInfo> mContacts;
		
		public final void addContactInfo(ContactInfo contactInfo) {
			if(mContacts == null) {
				mContacts = new ArrayList<>();
			}
			mContacts.add(contactInfo);
		}
		
		public final ContactInfo findContactInfo(String number) {
			if (mContacts != null) {
				for(ContactInfo contactInfo : mContacts) {
					if (contactInfo.hasNumber(number)) {
						return contactInfo;
					}
				}
			}
			
			return null;
		}
	}
	
	/**
	 * The first call builds the manager, which also registers it with DBMonitor for contact
	 * changes.
	 */
	public static synchronized ContactManager instance() {
		if (sInstance == null) {
			sInstance = new ContactManager();
		}
		
		return sInstance;
	}
}
