/*
 * Reads new call entries from the platform call log and, when DeviceInfo reports manufacturer code
 * 2, also from the logs/historys content provider, then merges both by date into LogInfo objects.
 * getNewLogs drives this: getLogCalls and getHistoryCalls each return date-ascending lists
 * filtered by a minimum date and id, a merge keeps the combined order, and the nested
 * CallDirection and CallType classes map provider codes to LogInfo codes. actionDeleteLogs removes
 * rows by id from the same providers. The lazily created singleton registers with DBMonitor for
 * call log and history changes, and on each change it sets mDirty and calls
 * AsyncAction.synchronizeLogs.
 */
package com.elvefen.unlimitedcalllog.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.action.AsyncAction;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.CloseableUtil;
import com.elvefen.unlimitedcalllog.util.DeviceInfo;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class CallLogManager implements
		DBMonitor.DataChangeCallback {

    /**
     * Starts true, so the logs count as out of date before any change is seen. handleLogChanged
     * only sets it to true, so setIsDirty is the only way to clear it.
     */
    private boolean mDirty = true;
	
	/**
	 * Row read from either provider before conversion to LogInfo. Its fields are final, so a row
	 * cannot change after the query.
	 */
	protected static class CallLogInfo {
		public CallLogInfo(int id, String number, long date, int duration,
				int direction, int type) {
			mId = id;
			mNumber = number;
			mDate = date;
			mDuration = duration;
			mDirection = direction;
			mType = type;
		}

		public final int mId;
		public final String mNumber;
		public final long mDate;
		public final int mDuration;
		public final int mDirection;
		public final int mType;
	}
	
	/**
	 * Direction codes as read from the providers' type columns.
	 */
	protected static final class CallDirection {
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
        public static final int MISSED = 3;
        public static final int REJECTED_VOICEMAIL = 4;
        public static final int REJECTED = 5;
        public static final int REJECTED_REFUSEDLIST = 6;
        
        /**
         * Codes 1 to 3 map one to one. Codes 4, 5 and 6, and any unknown value, all become
         * REJECTED.
         */
        public static final int toLogDirection(int callsDirection) {
            switch (callsDirection) {
                case INCOMING:
                    return LogInfo.LogDirection.INCOMING;
                case OUTGOING:
                    return LogInfo.LogDirection.OUTGOING;
                case MISSED:
                    return LogInfo.LogDirection.MISSED;
                default:
                    return LogInfo.LogDirection.REJECTED;
            }
        }
	}
	
	/**
	 * Kind codes from the history provider's logtype column. getLogCalls tags every platform call
	 * log row as PHONE.
	 */
	protected static final class CallType {
		public static final int PHONE = 100;
		public static final int MMS = 200;
		public static final int SMS = 300;
		public static final int VIDEOPHONE = 500;
		public static final int EMAIL = 400;

		/**
		 * Any code not listed, including 0, reaches the PHONE return through the shared default
		 * label.
		 */
		public static final int toLogType(int callsType) {
			switch (callsType) {
			case PHONE:
			default:
				return LogInfo.LogType.PHONE;
			case VIDEOPHONE:
				return LogInfo.LogType.VIDEOPHONE;
			case SMS:
				return LogInfo.LogType.SMS;
			case MMS:
				return LogInfo.LogType.MMS;
			case EMAIL:
				return LogInfo.LogType.EMAIL;
			}
		}
	}

	/**
	 * URI and column names of the extra history provider, queried only when the manufacturer code
	 * is 2.
	 */
	protected static final class SamsungLogHistory {
		public static final String URI = "content://logs/historys";
		public static final String _ID = "_id";
		public static final String NUMBER = "number";
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String LOGTYPE = "logtype";
		public static final String TYPE = "type";
		public static final String CACHED_NAME = "name";
	}

	public static final int DELETE_CHUNK_SIZE = 500;

    /**
     * Takes rows with a date above minDate, or an id above minIdHistory; a minDate of 0 or less
     * reads every row from both sources. The result is a new list that is never null, and it is
     * empty when nothing is found.
     */
    public final ArrayList<LogInfo> getNewLogs(long minDate, int minIdHistory) {
        ArrayList<CallLogInfo> logs = getLogCalls(minDate, minIdHistory);
        ArrayList<CallLogInfo> history = getHistoryCalls(minDate, minIdHistory);
        ArrayList<CallLogInfo> result = null;

        boolean mergeListEntries = true;
        // When either source is empty, the other list is used as it is and the merge is skipped.
        if (logs.size() == 0) {
            result = (history.size() == 0) ? new ArrayList<CallLogInfo>()
                    : history;
            mergeListEntries = false;
        } else if (history.size() == 0) {
            result = logs;
            mergeListEntries = false;
        } else {
            result = new ArrayList<CallLogInfo>();
        }
        if (mergeListEntries) {
            // Two-pointer merge of two lists already sorted by date ascending. Example: log dates
            // 10, 30 and history dates 20, 30 give 10 from the log, 20 from the history, then 30
            // from the history, and the log row with the same date is dropped.
            int indexLog = 0;
            int indexHistory = 0;
            while (true) {
                if (indexLog < logs.size()
                        && indexHistory < history.size()) {
                    CallLogInfo logInfo = logs.get(indexLog);
                    CallLogInfo historyInfo = history.get(indexHistory);
                    if (historyInfo.mDate == logInfo.mDate) {
                        // double entry, use the history
                        result.add(historyInfo);
                        indexHistory++;
                        indexLog++;
                        continue;
                    }
                    if (logInfo.mDate < historyInfo.mDate) {
                        result.add(logInfo);
                        indexLog++;
                        continue;
                    }
                    if (historyInfo.mDate < logInfo.mDate) {
                        result.add(historyInfo);
                        indexHistory++;
                        continue;
                    }
                }

                // Reached once the comparison branch has nothing left to compare. The remaining
                // tail of the other list is already in date order, so it is copied without further
                // comparison and the loop ends.
                if ((indexLog == logs.size())
                        && (indexHistory == history.size())) {
                    break;
                }

                if (indexLog == logs.size()) {
                    for (int index = indexHistory; index < history.size(); ++index) {
                        result.add(history.get(index));
                    }
                    break;
                }
                if (indexHistory == history.size()) {
                    for (int index = indexLog; index < logs.size(); ++index) {
                        result.add(logs.get(index));
                    }
                    break;
                }
            }
        }

        ArrayList<LogInfo> list = new ArrayList<LogInfo>();
        Iterator<CallLogInfo> callsIter = result.iterator();
        while (callsIter.hasNext()) {
            CallLogInfo callsInfo = callsIter.next();
            // Each row becomes a LogInfo tagged CALLLOG. Its number is passed through
            // getNumberPrivate, its codes are mapped by the nested classes, and the provider row
            // id is kept as the LogInfo id.
            list.add(new LogInfo(LogInfo.LogSource.CALLLOG, callsInfo.mId,
                    LogInfo.getNumberPrivate(callsInfo.mNumber),
                    callsInfo.mDate, callsInfo.mDuration,
                    CallDirection.toLogDirection(callsInfo.mDirection),
                    CallType.toLogType(callsInfo.mType)));
        }
        return list;
    }
	
	private final ArrayList<CallLogInfo> getLogCalls(long minDate, int minIdHistory) {
		Cursor cursor = null;
		ArrayList<CallLogInfo> list = new ArrayList<CallLogInfo>();
		try {
            String[] projection = new String[] { CallLog.Calls._ID,
                    CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.DATE, CallLog.Calls.DURATION };

            String selection = null;
            // The id bound is added as an OR only when a date filter exists, so a row with an
            // older date but a newer id is still read. Example: minDate 1000 and minIdHistory 5
            // give (date > 1000) OR (_id > 5). With minDate at 0 or below, no selection is sent
            // and the whole log is read.
            if (minDate > 0) {
                selection = "(" + CallLog.Calls.DATE + " > " + minDate + ")";
                if (minIdHistory > 0) {
                    selection += " OR (" + CallLog.Calls._ID + " > "
                            + minIdHistory + ")";
                }
            }
            
            cursor = AppContext
                    .getAppContext()
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI, projection, selection, null,
                            CallLog.Calls.DATE + " ASC");
            
            // Column indexes are looked up once per query, not once per row.
            if (cursor != null && cursor.getCount() != 0) {
                int idIdx = cursor.getColumnIndex(CallLog.Calls._ID); 
                int numberIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int dateIdx = cursor.getColumnIndex(CallLog.Calls.DATE);
                int duartionIdx = cursor
                            .getColumnIndex(CallLog.Calls.DURATION);
                int typeIdx = cursor.getColumnIndex(CallLog.Calls.TYPE);

                while (cursor.moveToNext()) {
                    // The TYPE column fills the direction slot and the kind is fixed to PHONE, so
                    // platform rows are always converted as phone calls.
                    CallLogInfo info = new CallLogInfo(cursor.getInt(idIdx),
                            cursor.getString(numberIdx), cursor
                                    .getLong(dateIdx), cursor
                                    .getInt(duartionIdx), cursor
                                    .getInt(typeIdx), CallType.PHONE);
                    list.add(info);
                }
            }
        } catch (Exception e) {
            // Errors go to ExceptionHandling and the rows read so far are returned, never null.
            // The finally block closes the cursor on every path.
            ExceptionHandling.handleException(e);
        } finally {
            CloseableUtil.cursorClose(cursor);
        }
		
		return list;
	}

	private final ArrayList<CallLogInfo> getHistoryCalls(long minDate, int minIdHistory) {
		// Returns this empty list without any query when the manufacturer code is not 2.
		ArrayList<CallLogInfo> list = new ArrayList<CallLogInfo>();

		// samsung call log history tab
		if (DeviceInfo.getDeviceManufacturer() == 2) {
			Cursor cursor = null;
			try {
                String[] projection = new String[] { SamsungLogHistory._ID,
                        SamsungLogHistory.NUMBER, SamsungLogHistory.DATE,
                        SamsungLogHistory.DURATION, SamsungLogHistory.TYPE,
                        SamsungLogHistory.LOGTYPE };

                String selection = null;
                // Same date and id filter as getLogCalls, so one pair of bounds serves both
                // sources.
                if (minDate > 0) {
                    selection = "(" + SamsungLogHistory.DATE + " > " + minDate
                            + ")";
                    if (minIdHistory > 0) {
                        selection += " OR (" + SamsungLogHistory._ID + " > "
                                + minIdHistory + ")";
                    }
                }
                cursor = AppContext
                        .getAppContext()
                        .getContentResolver()
                        .query(Uri.parse(SamsungLogHistory.URI), projection,
                                selection, null,
                                SamsungLogHistory.DATE + " ASC");

                if (cursor != null && cursor.getCount() != 0) {
                    int idIdx = cursor.getColumnIndex(SamsungLogHistory._ID);
                    int numberIdx = cursor.getColumnIndex(SamsungLogHistory.NUMBER);
                    int dateIdx = cursor.getColumnIndex(SamsungLogHistory.DATE);
                    int durationIdx = cursor.getColumnIndex(SamsungLogHistory.DURATION);
                    int typeIdx = cursor.getColumnIndex(SamsungLogHistory.TYPE);
                    int logtypeIdx = cursor.getColumnIndex(SamsungLogHistory.LOGTYPE);

                    while (cursor.moveToNext()) {
                        // logtype picks the row kind. EMAIL and any unlisted code fall to default
                        // and are dropped, while the type column becomes the direction.
                        int type = cursor.getInt(logtypeIdx);
                        switch (type) {
                        case CallType.PHONE:
                        case CallType.MMS:
                        case CallType.SMS:
                        case CallType.VIDEOPHONE:
                            CallLogInfo info = new CallLogInfo(
                                    cursor.getInt(idIdx),
                                    cursor.getString(numberIdx),
                                    cursor.getLong(dateIdx),
                                    cursor.getInt(durationIdx),
                                    cursor.getInt(typeIdx), type);

                            list.add(info);
                            break;

                        default:
                            break;
                        }
                    }
                }

                // On success the list returns here after finally closes the cursor; after an
                // exception, execution reaches the final return with the rows read so far.
                return list;
			} catch (Exception e) {
				ExceptionHandling.handleException(e);
			} finally {
                CloseableUtil.cursorClose(cursor);
            }
		}

		return list;
	}

    /**
     * Deletes by id from both providers and returns the sum of rows each one reported deleted. A
     * null or empty collection returns 0 without any query.
     */
    public int actionDeleteLogs(Collection<Integer> logIds) {
        Context appContext = AppContext.getAppContext();

        int deleteItems = 0;
        if (logIds != null) {
            int listSize = logIds.size();
            if (listSize != 0) {
                StringBuilder whereIn = new StringBuilder();

                String[] selectionArgs = new String[listSize];
                // One ? placeholder is built per id, and the ids become the bound arguments in
                // iteration order. Example: ids 3 and 7 give _id IN (?,?) with the arguments "3"
                // and "7".
                int index = 0;
                Iterator<Integer> iterator = logIds.iterator();
                while (iterator.hasNext()) {
                    int id = iterator.next();
                    if (index > 0) {
                        whereIn.append(",");
                    }
                    whereIn.append("?");
                    selectionArgs[index] = String.valueOf(id);
                    ++index;
                }

                // delete history items
                if (DeviceInfo.getDeviceManufacturer() == 2) {
                    // Each delete has its own try block, so a failure in the history provider does
                    // not stop the call log delete. A failed delete adds nothing to the count.
                    try {
                        // CallLog.Calls._ID names the column here; its value, _id, matches
                        // SamsungLogHistory._ID.
                        String where = String.format("%s IN (%s)", CallLog.Calls._ID, whereIn);
                        deleteItems += appContext.getContentResolver().delete(Uri.parse(SamsungLogHistory.URI), where,
                                selectionArgs);
                    } catch (Exception e) {
                        ExceptionHandling.handleException(e);                           
                    }
                }
                
                // delete log items
                try {
                    String where = String.format("%s IN (%s)", CallLog.Calls._ID, whereIn);
                    deleteItems += appContext.getContentResolver().delete(
                            CallLog.Calls.CONTENT_URI, where, selectionArgs);
                } catch (Exception e) {
                    ExceptionHandling.handleException(e);                           
                }
            }                    
        }
        return deleteItems;
    }
    
	/**************************************************************************
	 * DBMonitor.DataChangeCallback
	 **************************************************************************/
	
	@Override
    public void onDataChange(int dataStatusFlags) {
        // Either flag alone is enough to mark the logs dirty and start a sync.
        if ((dataStatusFlags & (DBMonitor.DataChange.CALLLOG_CHANGE | DBMonitor.DataChange.HISTORY_CHANGE)) != 0) {
            handleLogChanged();
        }
    }
	
    protected void handleLogChanged() {
        // The flag is set before synchronizeLogs is called.
        setIsDirty(true);        
        AsyncAction.synchronizeLogs();
    }

    public boolean getIsDirty() {
        return mDirty;
    }
    
    public void setIsDirty(boolean dirty) {
        mDirty = dirty;
    }
	
	/**************************************************************************
	 * Singleton
	 **************************************************************************/

	protected CallLogManager() {
		// prevent direct access
	    ContactManager.instance();
		// ContactManager.instance() runs first, so that singleton exists before this one
		// registers. The registration covers both the call log and the history change flags.
		DBMonitor.instance().registerObserver(this, DBMonitor.DataChange.CALLLOG_CHANGE | DBMonitor.DataChange.HISTORY_CHANGE);
	}

	static CallLogManager sInstance;

	/**
	 * Synchronized so that concurrent first calls create a single instance, and the DBMonitor
	 * registration in the constructor happens once.
	 */
	public static synchronized CallLogManager instance() {
		if (sInstance == null)
			sInstance = new CallLogManager();
		return sInstance;
	}
}
