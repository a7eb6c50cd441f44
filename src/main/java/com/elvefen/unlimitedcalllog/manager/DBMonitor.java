/*
 * Watches content providers (contacts, call log, and either a history log or SMS) and turns their
 * change notifications into bit flags for registered callbacks. The first notification schedules a
 * message one second later on the main looper. Notifications arriving before it fires OR their
 * flag into it, so each observer gets one onDataChange with the combined bits it registered for.
 * Observers register with a mask; startListening adds the content observers and stopListening
 * removes them.
 */
package com.elvefen.unlimitedcalllog.manager;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.util.DeviceInfo;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.HashMap;
import java.util.Map;

public final class DBMonitor {
	
	public static final class DataChange {
		public static final int DATA_CHANGE_NONE = 0;
		/**
		 * All bits set, so it matches any mask.
		 */
		public static final int DATA_CHANGE_ALL = 0xFFFFFFFF;		
		
		public static final int CONTACT_CHANGE = 0x01; // Phone::Contact changed
		public static final int CALLLOG_CHANGE = 0x01 << 1; // Normal call log changed
		public static final int HISTORY_CHANGE = 0x01 << 2; // History call log changed
		public static final int SMS_CONTENT_CHANGE = 0x01 << 3;
		public static final int MMS_CONTENT_CHANGE = 0x01 << 4;
	}
	
	public static interface DataChangeCallback {
		public void onDataChange(int whichData);
	}	
	
	/* Delay handling message */
	static final String sLock = "Lock.Message";
	/**
	 * Pending batch. It is non-null from the first change until delivery, and its what field holds
	 * the accumulated flags.
	 */
	private Message mCurMessage = null;
	/**
	 * Batching delay in milliseconds.
	 */
	public final int DELAY_CHECK = 1000;
	
	/**
	 * Maps each callback to its mask. Registering the same callback again replaces its mask, and
	 * the order of delivery is not fixed.
	 */
	HashMap<DataChangeCallback, Integer> mMapObservers = new HashMap<>();
	private Handler mHandler = null;
	
	static DBMonitor sInstance = null;
	
	protected DBMonitor() {
		// Content observers and batched delivery both run on the main thread through this handler.
		mHandler = new Handler(AppContext.getAppContext().getMainLooper());
	}
	
	/* Public handling */
	public boolean startListening() {		
		// The contact observer is always set by registerContentObservers, so it serves as the
		// "already listening" flag.
		if (mObserverContact != null) {
			return false;
		}
		
		/* Start listen database */
		registerContentObservers();
		
		return true;
	}
	
	public boolean stopListening() {		
		if (mObserverContact == null) {
			return false;
		}
		
		/* Stop listen database */
		unregisterContentObservers();
		
		return true;
	}
	
	
	public void registerObserver(DataChangeCallback obs, int whichDatas) {		
		mMapObservers.put(obs, whichDatas);
	}
	
	public boolean unregisterObserver(DataChangeCallback obs) {
		return (mMapObservers.remove(obs) != null);
	}
	
	/**
	 * Example: a contact change at 0 s and a call-log change at 0.4 s give one message at about 1
	 * s with what = 0x01 | 0x02 = 3. An observer with mask 0x01 then receives 1.
	 */
	protected void onDataChanged(int whichDatas) {
		if (mCurMessage != null) {
			mCurMessage.what |= whichDatas;
		} else {
			// A Message carrying a Runnable runs that Runnable when dispatched, which calls
			// handleMessage below.
			mCurMessage = Message.obtain(mHandler, new Runnable() {			
				@Override
				public void run() {
					handleMessage();
				}
			});
			mCurMessage.what = whichDatas;
			
			mHandler.sendMessageDelayed(mCurMessage, DELAY_CHECK);
		}
	}
	
	public boolean handleMessage() {
		if (mCurMessage != null) {
			int whichDatas = mCurMessage.what;
			// Cleared before dispatch, so changes raised by callbacks start a new batch.
			mCurMessage = null;
			
			for (Map.Entry<DataChangeCallback, Integer> entry: mMapObservers.entrySet()) {
				try {
					if ((entry.getValue() & whichDatas) != 0) {
						entry.getKey().onDataChange((entry.getValue() & whichDatas));
					}
				} catch (Exception e) {					
					ExceptionHandling.handleException(e);
				}
			}
		}
		
		return true;
	}
	
	private ContentObserver mObserverContact;
	private ContentObserver mObserverCallLog;
	private ContentObserver mObserverHistoryLog;
	private ContentObserver mObserverSMS;
	
	protected void registerContentObservers() {
		ContentResolver resolver = AppContext.getAppContext().getContentResolver();
		
		/* Create observ contacts */
		mObserverContact = new ContentObserver(mHandler) {
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				onDataChanged(DataChange.CONTACT_CHANGE);
			}
		};
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mObserverContact);
		
		/* Create observer call log */
		mObserverCallLog = new ContentObserver(mHandler) {
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				onDataChanged(DataChange.CALLLOG_CHANGE);
			}
		};
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, mObserverCallLog);
		
		// History
		if (DeviceInfo.getDeviceManufacturer() == 2) {
			mObserverHistoryLog = new ContentObserver(mHandler) {
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					onDataChanged(DataChange.HISTORY_CHANGE);
				}
			};
			
			resolver.registerContentObserver(Uri.parse("content://logs/historys"), false, mObserverHistoryLog);
		} else {
			// SMS
			mObserverSMS = new ContentObserver(mHandler) {
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					onDataChanged(DataChange.SMS_CONTENT_CHANGE);
				}
			};
			
			// Descendant URIs are included for SMS, unlike the other observers.
			resolver.registerContentObserver(Uri.parse("content://sms/"), true, mObserverSMS);
		}
	}
	
	/**
	 * Each observer is nulled after removal, so startListening can register again later.
	 */
	protected void unregisterContentObservers() {
		ContentResolver resolver = AppContext.getAppContext().getContentResolver();
		
		// Contact
		if (mObserverContact != null) {
			resolver.unregisterContentObserver(mObserverContact);
			mObserverContact = null;
		}
		
		// Call Log
		if (mObserverCallLog != null) {
			resolver.unregisterContentObserver(mObserverCallLog);
			mObserverCallLog = null;
		}
		
		// History
		if (mObserverHistoryLog != null) {
			resolver.unregisterContentObserver(mObserverHistoryLog);
			mObserverHistoryLog = null;
		}
		
		// SMS
		if (mObserverSMS != null) {
			resolver.unregisterContentObserver(mObserverSMS);
			mObserverSMS = null;
		}
	}
	
	public static synchronized DBMonitor instance() {
		if (sInstance == null) {
			sInstance = new DBMonitor();
		}
		
		return sInstance;
	}
}
