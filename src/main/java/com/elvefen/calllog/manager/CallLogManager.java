/*
 * Reads the device call log, plus a second history provider on manufacturer code 2, and turns rows
 * into LogInfo records; it also inserts and deletes log rows and runs rule-based auto-delete. A
 * single instance is registered with DBMonitor. On each matching change event it runs auto-delete
 * first, then marks itself dirty and requests a log sync. Auto-delete keeps a persisted marker,
 * mLastProcessedID, so that each pass only checks logs with a higher id. The marker is reset when
 * rule processing is turned off and reseeded from the current maximum id when it is turned on.
 * Insert and delete write to both providers where the manufacturer code is 2.
 */
package com.elvefen.calllog.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.AppPrefereces;
import com.elvefen.calllog.action.AsyncAction;
import com.elvefen.calllog.autodelete.DBManager;
import com.elvefen.calllog.autodelete.RuleEngine;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.data.ContactInfo;
import com.elvefen.calllog.data.LogInfo;
import com.elvefen.calllog.util.CloseableUtil;
import com.elvefen.calllog.util.DeviceInfo;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ModulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily created singleton that receives DBMonitor change callbacks for the call log.
 */
public final class CallLogManager implements DBMonitor.DataChangeCallback {

	/**
	 * Set only by instance(); stays null until the first call.
	 */
	static CallLogManager sInstance;

	/**
	 * Sentinel meaning "no marker". The id filters skip it, and no log id can be greater than it,
	 * so a marker holding this value makes auto-delete process nothing.
	 */
	public static final int INVALID_LOG_ID = Integer.MAX_VALUE;
	public static final int DELETE_CHUNK_SIZE = 500; //chunk size for delete operations	

	/**
	 * Order matters: the marker is loaded before DBMonitor registration, so change events
	 * delivered after registration already see a valid mLastProcessedID.
	 */
	protected CallLogManager() {

		//init autodelete
		initializeAutoDelete();

		//instance
		ContactManager.instance();
		
		//register to db monitor (call log events)
		DBMonitor.instance().registerObserver(this, 6);
	}

	/**
	 * Call-log direction codes, and their mapping to the compact 0..3 direction stored in LogInfo.
	 */
	public static final class CallDirection {
		
		/** Incoming call Type */
		public static final int INCOMING = 1;
		/** Outgoing call Type */
		public static final int OUTGOING = 2;
		/** Missed call Type */
		public static final int MISSED = 3;
		/** Voicemail call Type */
		public static final int REJECTED_VOICEMAIL = 4;
		/** Rejected call Type */
		public static final int REJECTED = 5;
		/** Rejected call Type */
		public static final int REJECTED_REFUSEDLIST = 6;
		
		/**
		 * Every code other than 1..3 collapses to 3. For example, REJECTED_VOICEMAIL (4) and
		 * REJECTED_REFUSEDLIST (6) both become 3, and fromLogDirection(3) gives back REJECTED (5),
		 * so those two codes do not round-trip.
		 */
		public static int toLogDirection(int nCallDirection) {
			switch (nCallDirection) {
			case CallDirection.INCOMING:
				return 0;
			case CallDirection.OUTGOING:
				return 1;
			case CallDirection.MISSED:
				return 2;
			default:
				return 3;
			}
		}
		
		/**
		 * Inverse of toLogDirection for 0..2; any other value, including negatives, maps to
		 * REJECTED.
		 */
		public static int fromLogDirection(int nLogDirection) {
			switch (nLogDirection) {
			case 0:
				return CallDirection.INCOMING;
			case 1:
				return CallDirection.OUTGOING;
			case 2:
				return CallDirection.MISSED;
			default:
				return CallDirection.REJECTED;
			}
		}
	}

	public static final class CallType {
		public static final int PHONE = 100;
		public static final int MMS = 200;
		public static final int SMS = 300;
		public static final int EMAIL = 400;
		public static final int VIDEOPHONE = 500;

		/**
		 * Maps the 100..500 codes to 0..4. An unknown code such as 600 falls out of the switch and
		 * returns 0, which is the same result as PHONE.
		 */
		public static int toLogType(int callType) {
			switch (callType) {
			case CallType.PHONE:			//100
				return 0;
			case CallType.VIDEOPHONE:	//500
				return 1;
			case CallType.SMS:				//300
				return 2;
			case CallType.MMS:				//200
				return 3;
			case CallType.EMAIL:			//400
				return 4;
			}
			
			return 0;
		}
		
		/**
		 * The default label shares case 0, so any out-of-range value, for example 9, yields PHONE.
		 */
		public static int fromLogType(int logType) {
			switch (logType) {
			case 0:
			default:
				return CallType.PHONE;
			case 1:
				return CallType.VIDEOPHONE;
			case 2:
				return CallType.SMS;
			case 3:
				return CallType.MMS;
			case 4:
				return CallType.EMAIL;
			}
		}	
		
	}	

	/**
	 * Extra column name put into the insert values only on manufacturer code 1, and only when a
	 * raw contact id is known.
	 */
	private static String HtcCallLog_RAW_CONTACT_ID = "raw_contact_id";

	/**
	 * Column names and content URI of the secondary history provider, queried only when the
	 * manufacturer code is 2.
	 */
	protected static final class SamsungLogHistory {
		public static final String URI = "content://logs/historys";
		public static final String _ID = "_id";
		public static final String NUMBER = "number";
		public static final String CACHED_NAME = "name";
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String TYPE = "type";
		public static final String LOGTYPE = "logtype";
	}

	/**
	 * Provider-neutral row used while merging: mDirection holds a CallDirection code and mType a
	 * CallType code.
	 */
	protected static class CallLogInfo {
		public final int mId;
		public final String mNumber;
		public final long mDate;
		public final int mDuration;
		public final int mDirection;
		public final int mType;

		public CallLogInfo(int id, String number, long date, int duration,
				int direction, int type) {
			mId = id;
			mNumber = number;
			mDate = date;
			mDuration = duration;
			mDirection = direction;
			mType = type;
		}
	}

	/**
	 * Starts true, so the first reader treats the data as stale; handleLogChanged sets it again on
	 * every change it does not skip.
	 */
	private boolean mDirty = true;
	/**
	 * While set, change events still run auto-delete but no longer mark the data dirty or request
	 * a sync.
	 */
	private AtomicBoolean mSkipChanges = new AtomicBoolean(false);
    /** === HandleDataChanges -- BEGIN === */
	BroadcastReceiver mReceiverAutodelte = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps the marker in step with the rule engine: each state-change broadcast re-reads
			// the enabled flag and either reseeds or resets the marker.
			if (BroadcastMessage.ACTION_AUTODELETE_STATE_CHANGE.equals(intent.getAction())) {
				CallLogManager.this.onRuleProcessingEnabled(
						RuleEngine.instance().isRuleProcessingEnabled());
			}
		}
	};

	@Override
	public void onDataChange(int nEventType) {
		// Any bit in mask 6, the same mask passed at registration, counts as a log change; events
		// with other bits are ignored.
		if ((nEventType & 6) != 0) {
			handleLogChanged();
		}
	}

	/**
	 * Auto-delete runs before the dirty flag and sync request, so deletions made here happen
	 * before the sync is requested.
	 */
	protected void handleLogChanged() {
		
		if (ModulesUtil.instance().hasAutoDelete() && RuleEngine.instance().isRuleProcessingEnabled()) {
			processAutoDelete();
		}

		if (!mSkipChanges.get()) {		
			setIsDirty(true);
			AsyncAction.synchronizeLogs();
		}
	}
	
	public boolean getIsDirty() {
		return mDirty;
	}
	
	public void setIsDirty(boolean bIsDirty) {
		mDirty = bIsDirty;
	}
	
	/**
	 * Pair with releaseSkipChanges; the flag is atomic because change callbacks and callers may
	 * run on different threads.
	 */
	public void setSkipChanges() {
		mSkipChanges.set(true);
	}

	public void releaseSkipChanges() {
		mSkipChanges.set(false);
	}
	
	///======================
	// AutoDelete
	//=======================
	int mLastProcessedID = INVALID_LOG_ID;

	/**
	 * Must run before any processAutoDelete call, because the marker read here is the lower bound
	 * for which logs are checked.
	 */
	protected void initializeAutoDelete() {
		//intialize (from shared preferences)
		mLastProcessedID = AppPrefereces.getIntPref(AppPrefereces.PrefKey.AUTODELETE_LAST_PROCESS_ID, mLastProcessedID);
		
		// The marker is seeded when the stored value is negative or invalid, as a missing preference
		// yields INVALID_LOG_ID (Integer.MAX_VALUE).
		if (mLastProcessedID < 0 || mLastProcessedID == INVALID_LOG_ID) {
			if (RuleEngine.instance().isRuleProcessingEnabled()) {
				onRuleProcessingEnabled(true);
			}
		}

		//register for changes (rules)
		LocalBroadcastManager.getInstance(
				AppContext.getAppContext()).registerReceiver(
						mReceiverAutodelte, new IntentFilter(BroadcastMessage.ACTION_AUTODELETE_STATE_CHANGE));		
	}
	
	/**
	 * Enabling sets the marker to the highest existing id, so only logs added afterwards are
	 * candidates for deletion. For example, if the largest call-log id is 120, the next pass
	 * checks ids above 120 only.
	 */
	protected void onRuleProcessingEnabled(boolean bEnabled) {
		if (bEnabled) {
			int nMaxLogId = INVALID_LOG_ID;
			
			//first: try history (Samsung)
			if (DeviceInfo.getDeviceManufacturer() == 2) {
				// Passing INVALID_LOG_ID as the default lets the check below tell an empty or
				// failed history query apart from a real id.
				nMaxLogId = getMaxId(true, INVALID_LOG_ID);
			}
			
			// Reached when the device is not type 2, or when the history is empty or its query
			// fails. If the call log is empty too, the marker is 0, so every later log is checked.
			if (nMaxLogId == INVALID_LOG_ID) { //fallback to call log
				nMaxLogId = getMaxId(false, 0);
			}

			// The marker is persisted in both branches so it survives a restart.
			mLastProcessedID = nMaxLogId;
		}
		else {
			//whenever disabled just reset
			mLastProcessedID = INVALID_LOG_ID;
		}
		AppPrefereces.setIntPref(AppPrefereces.PrefKey.AUTODELETE_LAST_PROCESS_ID, mLastProcessedID);
	}	
	
	/**
	 * Uses getNewLogs with an id-only filter (date 0) to fetch logs above the marker. Non-matching
	 * logs advance the marker, and matching logs are collected for deletion.
	 */
	protected void processAutoDelete() {
		
		if (ModulesUtil.instance().hasAutoDelete()) {
		
			if (RuleEngine.instance().isRuleProcessingEnabled()) {
				// If the marker is INVALID_LOG_ID, the id filter is dropped and all logs are
				// returned, but the mOrigId > nMaxProcessed test below then rejects every one of
				// them.
				ArrayList<LogInfo> arrLastCalls = getNewLogs(0, mLastProcessedID);
				if (arrLastCalls != null && arrLastCalls.size() != 0) {
					ArrayList<Integer> arrDelete = new ArrayList<Integer>();
					
					// Snapshot of the marker, so the comparison below is not affected when
					// mLastProcessedID moves forward inside the loop.
					int nMaxProcessed = mLastProcessedID;
	
					boolean bWasChanged = false;
					
					ArrayList<LogInfo> dbSavedLogs = null;
					if (RuleEngine.instance().isKeepAutoDeleteLogs()) {
						dbSavedLogs = new ArrayList<LogInfo>();
					}
					
					for (LogInfo logInfo : arrLastCalls) {
						//process proper logs
						if (logInfo.mOrigId > nMaxProcessed) {
							bWasChanged = true;
							if (RuleEngine.instance().isMatch(logInfo)) {
								arrDelete.add(logInfo.mOrigId);
								
								//save to db if option enabled
								if (dbSavedLogs != null) {
									dbSavedLogs.add(logInfo);
								}
							}
							else if (mLastProcessedID < logInfo.mOrigId) {
								mLastProcessedID = logInfo.mOrigId;
							}
						}
					}
					
					//save items
					if (dbSavedLogs != null) {
						for (LogInfo keepLog : dbSavedLogs) {
							DBManager.instance().addAutoDeleteLog(keepLog, true/*immediate*/);
						}
					}
					
					if (arrDelete.size() > 0) {
						actionDeleteLogs(arrDelete);
					}
	
					// Persists only when at least one log was newer than the snapshot, which
					// avoids a preferences write on passes that found nothing.
					if (bWasChanged) {
						AppPrefereces.setIntPref(AppPrefereces.PrefKey.AUTODELETE_LAST_PROCESS_ID, mLastProcessedID);
					}
				}
			}
		}
	}	

	/** *** HandleDataChanges -- END *** */

	public ArrayList<LogInfo> getNewLogs(long nDate, int nId) {
					
		// Both sources use the same filter and come back sorted by date ascending; a failed query
		// yields an empty list, not null.
		ArrayList<CallLogInfo> callLogs = getLogCalls(nDate, nId);
		ArrayList<CallLogInfo> historyLogs = getHistoryCalls(nDate, nId);

		boolean bUseHistory = false;
		
		ArrayList<CallLogInfo> arrLogs = null;
		// Merging is needed only when both lists are non-empty; otherwise the non-empty one, or a
		// new empty list, is used directly.
		if (callLogs.size() == 0) {
			arrLogs = historyLogs.size() == 0 ? 
					new ArrayList<CallLogInfo>() : historyLogs;
		}
		else if (historyLogs.size() == 0) {
			arrLogs = callLogs;
		}
		else {
			arrLogs = new ArrayList<CallLogInfo>();
			bUseHistory = true;
		}
		
		// Two-pointer merge by date. When dates are equal, the history row is kept and the
		// call-log row is dropped. Example: call dates [10, 30] and history dates [10, 20] give
		// history 10, history 20, call 30.
		if (bUseHistory) { //merge both lists by date
			
			int idxLog = 0, idxHist = 0;			
			
			while(true) {
				if (idxLog < callLogs.size() && idxHist < historyLogs.size()) {
					CallLogInfo logInfo = callLogs.get(idxLog);
					CallLogInfo histInfo = historyLogs.get(idxHist);
					
					if (histInfo.mDate == logInfo.mDate) {
						arrLogs.add(histInfo);
						idxHist++;
						idxLog++;
					}
					else {
						if (logInfo.mDate < histInfo.mDate) {
							arrLogs.add(logInfo);
							idxLog++;
						}
						else if (histInfo.mDate < logInfo.mDate) {
							arrLogs.add(histInfo);
							idxHist++;
						}
					}
				}
				else {
					// Reached once either list is exhausted: the rest of the other list is
					// appended as-is, since it is already sorted.
					if (idxLog == callLogs.size() && idxHist == historyLogs.size()) {
						break;
					}
					if (idxLog == callLogs.size()) {
						for (int idx = idxHist; idx < historyLogs.size(); ++idx) {
							arrLogs.add(historyLogs.get(idx));
						}
						
						break; //finish
					}
					else if (idxHist == historyLogs.size()) {
						for (int idx = idxLog; idx < callLogs.size(); ++idx) {
							arrLogs.add(callLogs.get(idx));
						}
					
						break; //finish as well
					}
				}
			}			
		}
					
		// Converts each merged row to LogInfo, mapping direction to 0..3 and type to 0..4.
		ArrayList<LogInfo> arrNew = new ArrayList<LogInfo>();

		for (CallLogInfo infoSrc : arrLogs) {
			arrNew.add(new LogInfo(0, 
					infoSrc.mId,
					LogInfo.getNumberPrivate(infoSrc.mNumber),
					infoSrc.mDate,
					infoSrc.mDuration, 
					CallDirection.toLogDirection(infoSrc.mDirection),
					CallType.toLogType(infoSrc.mType)));
		}

		return arrNew;
	}	

	/// **** ==================== ***
	///  CallLog - logs calls 
	/// **** ==================== ***

	private ArrayList<CallLogInfo> getLogCalls(long nNotBeforeDate, int nNotBeforeId) {

		Cursor cursor = null;

		ArrayList<CallLogInfo> arrLogs = new ArrayList<CallLogInfo>();

		try {

			String[] columns = new String[] {
					CallLog.Calls._ID,
					CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
					CallLog.Calls.DATE, CallLog.Calls.DURATION
			};

			// Date and id filters are OR-ed. For example, date 1000 and id 42 give "(date > 1000)
			// OR (_id > 42)". A date of 0 or less adds no date filter, and an id of 0 or less, or
			// INVALID_LOG_ID, adds no id filter, so with neither filter every row is returned.
			String where = null;
			if (nNotBeforeDate > 0) {
				where = "("
						+ CallLog.Calls.DATE + " > " + nNotBeforeDate 
						+ ")";
			}
			if (nNotBeforeId > 0 && nNotBeforeId != INVALID_LOG_ID) {
				if (where == null) { where = ""; }
				else { where += " OR "; }
				where += "(" + CallLog.Calls._ID + " > " + nNotBeforeId + ")";
			}

			cursor = AppContext.getAppContext().getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					columns,
					where,
					null,
					CallLog.Calls.DATE + " ASC");

			// A null cursor or zero rows returns the empty list; exceptions are handled below, so
			// callers never receive null.
			if (cursor == null) return arrLogs;
			if (cursor.getCount() == 0) return arrLogs;

			int colId = cursor.getColumnIndex(CallLog.Calls._ID);
			int colNumberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int colDateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			int colDuration = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int colTypeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);

			// The provider's TYPE column becomes the direction, and the type is fixed to PHONE.
			while (cursor.moveToNext()) {
				arrLogs.add(new CallLogInfo(cursor.getInt(colId),
						cursor.getString(colNumberIndex),
						cursor.getLong(colDateIndex),
						cursor.getInt(colDuration),
						cursor.getInt(colTypeIndex),
						CallType.PHONE));	// type is always 'PHONE' since this is call log list
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		finally {
			CloseableUtil.cursorClose(cursor);
		}

		return arrLogs;
	}	

	private ArrayList<CallLogInfo> getHistoryCalls(long nNotBeforeDate, int nNotBeforeId) {

		Cursor cursor = null;

		ArrayList<CallLogInfo> arrLogs = new ArrayList<CallLogInfo>();

		// Devices with any other manufacturer code get an empty list, so getNewLogs falls back to
		// the call log alone.
		if (DeviceInfo.getDeviceManufacturer() != 2) return arrLogs; //use Android log only

		try {

			String[] columns = new String[] {
					SamsungLogHistory._ID,
					SamsungLogHistory.NUMBER,
					SamsungLogHistory.DATE,
					SamsungLogHistory.DURATION,
					SamsungLogHistory.TYPE,
					SamsungLogHistory.LOGTYPE
			};

			// Same OR-ed filter rules as getLogCalls, applied to the history columns.
			String where = null;
			if (nNotBeforeDate > 0) {
				where = "("
						+ SamsungLogHistory.DATE + " > " + nNotBeforeDate 
						+ ")";
			}
			if (nNotBeforeId > 0 && nNotBeforeId != INVALID_LOG_ID) {
				if (where == null) { where = ""; }
				else { where += " OR "; }
				where += "(" + SamsungLogHistory._ID + " > " + nNotBeforeId + ")";
			}

			cursor = AppContext.getAppContext().getContentResolver().query(
					Uri.parse(SamsungLogHistory.URI),
					columns,
					where,
					null,
					SamsungLogHistory.DATE + " ASC");

			if (cursor == null) return arrLogs;
			if (cursor.getCount() == 0) return arrLogs;

			int colId = cursor.getColumnIndex(SamsungLogHistory._ID);
			int colNumberIndex = cursor.getColumnIndex(SamsungLogHistory.NUMBER);
			int colDateIndex = cursor.getColumnIndex(SamsungLogHistory.DATE);
			int colDuration = cursor.getColumnIndex(SamsungLogHistory.DURATION);			
			int colTypeIndex = cursor.getColumnIndex(SamsungLogHistory.TYPE);
			int colLogTypeIndex = cursor.getColumnIndex(SamsungLogHistory.LOGTYPE);

			while (cursor.moveToNext()) {
				// Only logtype 100, 200, 300 and 500 are kept; EMAIL (400) and any other code are
				// skipped.
				int nType =  cursor.getInt(colLogTypeIndex);

				//keep only supported log types
				if (nType == CallType.MMS 				//= 200
						|| nType == CallType.SMS		//= 300
						|| nType == CallType.PHONE		//= 100
						|| nType == CallType.VIDEOPHONE //= 500
						){					

					arrLogs.add(new CallLogInfo(
							cursor.getInt(colId),
							cursor.getString(colNumberIndex),
							cursor.getLong(colDateIndex),
							cursor.getInt(colDuration),
							cursor.getInt(colTypeIndex), //direction
							nType));
				}

			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		finally {
			CloseableUtil.cursorClose(cursor);
		}

		return arrLogs;
	}	

	///**** ================================================== ***
	//  Remove logs (general)
	///**** ================================================== ***

	/** 
	 * Removes the given logs from the Samsung history (if present) and the Android call log.
	 */
	public int actionDeleteLogs (Collection<Integer> callIds) {

		// Returns the sum of rows removed from both providers, 0 for null or empty input; a
		// failure in one provider is handled and does not stop the other.
		int nDeleted = 0;
		Context context = AppContext.getAppContext();

		if (callIds == null)  return nDeleted;

		int nTotalSize = callIds.size();

		if (nTotalSize == 0) return nDeleted;

		// Builds one placeholder per id, so ids {7, 9} give "_id IN (?,?)" with params ["7","9"];
		// the same arguments are reused for both providers.
		StringBuilder sbInValues = new StringBuilder();
		String[] params = new String[nTotalSize];

		int nIndex = 0;
		for(int nVal : callIds) {
			if (nIndex > 0) {
				sbInValues.append(",");
			}
			sbInValues.append("?");

			params[nIndex] = String.valueOf(nVal);

			//update index (last)
			nIndex++;
		}

		//stage1 - delete from Samsung logs
		if (DeviceInfo.getDeviceManufacturer() == 2) {
			// The history provider is cleared first, then the call log, using the same id list.
			try {		
				String where = String.format("%s IN (%s)", SamsungLogHistory._ID, sbInValues);	

				nDeleted += context.getContentResolver().delete(
						Uri.parse(SamsungLogHistory.URI), 
						where,
						params);
			} catch (Exception ex) {
				ExceptionHandling.handleException(ex);
			}
		}

		//stage2 - delete from Android log
		try {		
			String where = String.format("%s IN (%s)", CallLog.Calls._ID, sbInValues);	

			nDeleted += context.getContentResolver().delete(
					CallLog.Calls.CONTENT_URI,
					where,
					params);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}

		return nDeleted;		
	}

	/// **** ================================================= ***
	//  Insert into Android log
	///**** ================================================= ***
	protected static final boolean updateLogTypeInserted(long anLogId, int anLogType) {
		
		// Returns false on any manufacturer code other than 2, or when no row was updated or the
		// update threw.
		boolean bReturnVal = false;
		try {
			if (DeviceInfo.getDeviceManufacturer() == 2) {
				//update value ('inserted' type)
				ContentValues values = new ContentValues();
				// Stores the CallType code, so a log type of 2 is written as SMS (300).
				values.put(SamsungLogHistory.LOGTYPE, CallType.fromLogType(anLogType));
				
				// The id is passed by the caller; insertCallLog passes the id it got back from the
				// call-log insert.
				String strWhere = SamsungLogHistory._ID + " = " + String.valueOf(anLogId);
					
				Context context = AppContext.getAppContext();		
				//update log type
				int nUpdated = context.getContentResolver().update(
						Uri.parse(SamsungLogHistory.URI), 
						values, 
						strWhere, 
						null);
				
				bReturnVal = nUpdated > 0;
			}
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}		
		
		return bReturnVal;			
	}
	
	/**
	 * Returns the new call-log row id, or -1 when the insert yields no URI or throws. The cast to
	 * int assumes ids fit in an int.
	 */
	public static int insertCallLog(LogInfo logInfo) {

		int nReturnId = -1;
		try {
			Context context = AppContext.getAppContext();

			///=========================================
			// Android Call Log
			///=========================================

			ContactInfo contactInfo = logInfo.getContactInfo();

			// CACHED_NAME is filled only for a known contact; the direction is converted back from
			// 0..3 to a CallDirection code.
			ContentValues values = new ContentValues();

			values.put(CallLog.Calls.NUMBER, logInfo.mNumber);

			//backup of name
			if (contactInfo.mContactId != ContactInfo.NO_CONTACT_ID) {
				values.put(CallLog.Calls.CACHED_NAME, contactInfo.mContactName);
			}

			values.put(CallLog.Calls.DATE, logInfo.mDate);
			values.put(CallLog.Calls.DURATION, logInfo.mDuration);
			values.put(CallLog.Calls.TYPE, CallDirection.fromLogDirection(logInfo.mDirection));

			// manufacturer specific (HTC) add raw contact id (improves lookup)
			Uri resultUri = null;
			
			// On manufacturer code 1 with a known raw contact id, the insert is first tried with
			// the extra column and the number type when known.
			if (DeviceInfo.getDeviceManufacturer() == 1) {
				if (contactInfo.mRawContactId != ContactInfo.NO_RAWCONTACT_ID) {
					values.put(HtcCallLog_RAW_CONTACT_ID, contactInfo.mRawContactId);
					int nNumberType = contactInfo.getNumberType(logInfo.mNumber);
					if (nNumberType != ContactInfo.NumberInfo.NO_PHONE_TYPE) {
						values.put(CallLog.Calls.CACHED_NUMBER_TYPE, nNumberType);
					}
					// A failure here is handled locally, so the plain insert below still runs.
					try {
						resultUri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					} catch (Exception ex) {
						ExceptionHandling.handleException(ex);
					}
					// Removed after the first attempt, so the fallback insert never carries the
					// extra column; CACHED_NUMBER_TYPE stays in the values.
					values.remove(HtcCallLog_RAW_CONTACT_ID);
				}
			}
			
			// Runs when no first attempt was made or it gave no URI.
			if (resultUri == null) {
				resultUri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
			}

			if (resultUri == null) return -1;

			// parseId gives -1 for a URI without a numeric last segment, which is returned as-is.
			nReturnId = (int) ContentUris.parseId(resultUri);
			if (nReturnId < 0) return nReturnId; //-1

			///=========================================
			// Samsung History - mark 'currently inserted'
			///=========================================
			if (DeviceInfo.getDeviceManufacturer() == 2) {
				// Type 0 (PHONE) leaves the history logtype as the provider set it; other types
				// are written back through updateLogTypeInserted.
				if (logInfo.mType != 0) {
					updateLogTypeInserted(nReturnId, logInfo.mType);					
				}
			}

		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return nReturnId;
	}

	///**** ================================================= ***
	//  Samsung: SMS History
	///**** ================================================= ***

	protected boolean existsSmsLog(long nAddDate, boolean bIsIncoming) {
		
		Cursor cursor = null;
		
		try {

			if (DeviceInfo.getDeviceManufacturer() != 2) return true;

			// A match needs the exact date, the direction as INCOMING or OUTGOING, and logtype
			// SMS; the query returns only ids, just to test whether rows exist.
			String where = "(" + SamsungLogHistory.DATE + " = " + nAddDate + ")";
			where += " AND (" + SamsungLogHistory.TYPE + " = " + (bIsIncoming ? CallDirection.INCOMING : CallDirection.OUTGOING) + ")";
			where += " AND (" + SamsungLogHistory.LOGTYPE + " = " + CallType.SMS + ")";	//  300
			
			Context context = AppContext.getAppContext();

			cursor = context.getContentResolver().query(
					Uri.parse(SamsungLogHistory.URI),
					new String[] { SamsungLogHistory._ID },
					where,  
					null,
					null);

			// Any exception also ends in false, so a failed query reads as "not present".
			if (cursor == null) return false;
			if (cursor.getCount() == 0) return false;
			
			return true; //record(s) returned
			
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		finally {
			CloseableUtil.cursorClose(cursor);
		}
		return false;
	}
	
	public boolean insertSmsLog(String number, int nPersonId, long nAddDate, boolean bIsIncoming) {
						
		try {

			// Returns true without writing on any manufacturer code other than 2, and also when an
			// SMS row with the same date and direction already exists.
			if (DeviceInfo.getDeviceManufacturer() != 2) return true; //only needed on Samsung
			
			if (existsSmsLog(nAddDate, bIsIncoming)) {
				return true;
			}

			Context context = AppContext.getAppContext();		
			
			///=========================================
			// 1. Android Call/SMS Log
			///=========================================
			ContentValues values = new ContentValues();

			values.put(CallLog.Calls.NUMBER, number);		
			values.put(CallLog.Calls.DATE, nAddDate);
			values.put(CallLog.Calls.DURATION, 0);
			values.put(CallLog.Calls.TYPE, (bIsIncoming ? CallDirection.INCOMING : CallDirection.OUTGOING));

			//backup of name
			ContactInfo contactInfo = ContactManager.instance().findContactInfo(nPersonId);
			if (contactInfo != null && contactInfo.mContactId != ContactInfo.NO_CONTACT_ID) {
				values.put(CallLog.Calls.CACHED_NAME, contactInfo.mContactName);
			}

			// Only the call-log row is inserted with a zero duration; the history row with the
			// same id then gets its logtype set to SMS below.
			Uri resultUri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
			
			if (resultUri == null) return false;

			// A missing URI or negative id returns false before the history update is tried.
			int nReturnId = (int) ContentUris.parseId(resultUri);
			if (nReturnId < 0) return false;

			///=========================================
			// 2. Samsung History - mark 'SMS' type
			///=========================================

			ContentValues logvalues = new ContentValues();
			// Success is reported only if the history update changed at least one row.
			logvalues.put(SamsungLogHistory.LOGTYPE, CallType.SMS);
		
			String strWhere = SamsungLogHistory._ID + " = " + String.valueOf(nReturnId);
			
			//update log type
			int nUpdated = context.getContentResolver().update(
					Uri.parse(SamsungLogHistory.URI), 
					logvalues, 
					strWhere, 
					null);

			return (nUpdated > 0);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}

		return false;
	}

	/**
	 * Returns the highest _id of the chosen provider, or nDefaultVal when the cursor is null, the
	 * provider is empty, or the query throws.
	 */
	protected static int getMaxId(boolean bHistory, int nDefaultVal) {
		Cursor cursor = null;
		
		int nLastId = nDefaultVal;
		
		try {
			String where = null;
			String column = null;
			String sortOrder = null;
			
			if (bHistory) {
				column = SamsungLogHistory._ID;
			}
			else {
				column = CallLog.Calls._ID;				
			}
			// Sorting by id descending puts the maximum in the first row, so only one row is read.
			sortOrder = column + " DESC";
			
	        ContentResolver contentResolver = 
	        		AppContext.getAppContext().getContentResolver();
	        
	        cursor = contentResolver.query(
	        		(bHistory ? Uri.parse(SamsungLogHistory.URI) : CallLog.Calls.CONTENT_URI),
	        		new String[] {column},
	        		where,
	        		null,
	        		sortOrder);

	        if (cursor == null) return nDefaultVal;
	        
			int colId = cursor.getColumnIndex(column);

			if (cursor.moveToNext()) {
				//first row holds the highest id
				nLastId = cursor.getInt(colId);
			}

		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		finally {
			CloseableUtil.cursorClose(cursor);
		}
		
		return nLastId;
	}	
	
	/**
	 * Synchronized so concurrent first calls build only one instance; the first call also runs the
	 * constructor's registration side effects.
	 */
	public static synchronized CallLogManager instance() {
		if (sInstance == null) {
			sInstance = new CallLogManager();
		}
		return sInstance;
	}
}
