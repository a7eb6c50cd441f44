/*
 * Reads received and sent SMS entries from the Android SMS content provider and turns them into
 * LogInfo items. The instance registers with DBMonitor for SMS content changes. Each change sets
 * the dirty flag and requests a log sync through AsyncAction, and LogManager clears the flag
 * before calling getNewLogs with the newest date and id it holds. When DeviceInfo reports
 * manufacturer code 2, getNewLogs returns an empty list and getIsDirty reports false.
 */
package com.elvefen.unlimitedcalllog.manager;

import android.database.Cursor;
import android.net.Uri;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.action.AsyncAction;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.CloseableUtil;
import com.elvefen.unlimitedcalllog.util.DeviceInfo;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.ArrayList;

public final class SMSManager implements DBMonitor.DataChangeCallback 
{						
	/**
	 * Starts true in the constructor, so the first sync fetches SMS even before any change is
	 * reported.
	 */
	private boolean mDirty;
	
	static SMSManager sInstance;
	
	protected SMSManager()
	{		
		mDirty = true;
		
		ContactManager.instance();
				
		DBMonitor.instance()
			.registerObserver(this, DBMonitor.DataChange.SMS_CONTENT_CHANGE);		
	}
	
	
	public final ArrayList<LogInfo> getNewLogs(long fromDate, int maxId)
	{
		ArrayList<LogInfo> logs = new ArrayList<LogInfo>();
		// For this manufacturer code no query is made and the empty list is returned.
		if(DeviceInfo.getDeviceManufacturer() == 2)
		{
			return logs;
		}
				
		String address;		
		Cursor cursor = null;
		try
		{			
			String[] projections = new String[] {
       				SMSDataCols._ID, 
       				SMSDataCols.ADDRESS, 
       				SMSDataCols.DATE, 
       				SMSDataCols.TYPE};

			String where = null;			
			// Example: fromDate 1000 and maxId 42 give "(date > 1000) OR (_id > 42)", so rows with
			// either a newer date or a higher id come back. A fromDate of 0 leaves where null and
			// returns every row.
			if(fromDate > 0)
			{						
				where = "(" + SMSDataCols.DATE + " > " + fromDate + ")";
				
				if(maxId > 0)
				{
					where = where + " OR (" + SMSDataCols._ID + " > " + maxId + ")";
				}
			}
						
			cursor = AppContext.getAppContext().getContentResolver().query(
	        		Uri.parse(SMSDataCols.SMS_CONTENT_URI), 
	        		projections, 
	                where, 
	                null, 
	                SMSDataCols.DATE + " ASC");

	        if (cursor != null && cursor.getCount() > 0) 
	        {	        	
	        	final int colId = cursor.getColumnIndex(SMSDataCols._ID);
	        	final int colAddress = cursor.getColumnIndex(SMSDataCols.ADDRESS);
	    		final int colDate = cursor.getColumnIndex(SMSDataCols.DATE);
	    		final int colType = cursor.getColumnIndex(SMSDataCols.TYPE);              	        		
	        	        	
	        	int typeId;
	        	LogInfo log;	        	
	        	
	            while (cursor.moveToNext())
	            {
	            	// Rows with a null type are skipped. Of the rest, only inbox and sent messages
	            	// become logs; drafts, outbox, failed and queued ones are dropped.
	            	if(!cursor.isNull(colType))
	            	{
	            		typeId = cursor.getInt(colType);
	            		if(typeId == SMSType.MESSAGE_TYPE_INBOX ||
	            				typeId == SMSType.MESSAGE_TYPE_SENT)
	            		{	            			
	            			// The raw address goes through LogInfo.getNumberPrivate before it is
	            			// stored.
	            			address = LogInfo.getNumberPrivate(cursor.getString(colAddress));
	            			
	            			log = new LogInfo(LogInfo.LogSource.SMS, 
	    	        				cursor.getInt(colId), 
	    	        				address, 
	    	        				cursor.getLong(colDate),
	    	        				0,	    	        				
	    	        				SMSType.toLogDirection(typeId),	    	        				
	    	        				LogInfo.LogType.SMS);
	    	        		            		
		            		logs.add(log);
	            		}
	            	}            	                                                             
	            }
	        }            
	    }
		catch (Exception ex)
		{			
        	// On any exception the error is handled and the logs read so far are still returned;
        	// the cursor is closed in finally either way.
        	ExceptionHandling.handleException(ex);
		}
		finally
		{			
			CloseableUtil.cursorClose(cursor);
		}

        return logs;						
	}
	
	
	/**
	 * Column names and content URI of the SMS provider used by the query in getNewLogs.
	 */
	protected class SMSDataCols
	{
		public final static String _ID 		= "_id";
		public final static String THREAD 	= "thread_id";		
		public final static String ADDRESS 	= "address";
		public final static String PERSON 	= "person";
		public final static String DATE 	= "date";
		public final static String PROTOCOL = "protocol";
		public final static String READ 	= "read";
		public final static String STATUS 	= "status";
		public final static String TYPE 	= "type";
		public final static String BODY 	= "body";
		public final static String SEEN		= "seen";
		public final static String LOCKED 	= "locked";
		
		public final static String SMS_CONTENT_URI = "content://sms/";		
	}
	
	/**
	 * Values of the provider's type column, of which only inbox and sent are read.
	 */
	protected static final class SMSType
	{
	    public final static int MESSAGE_TYPE_INBOX  = 1;
	    public final static int MESSAGE_TYPE_SENT   = 2;
	    public final static int MESSAGE_TYPE_DRAFT  = 3;
	    public final static int MESSAGE_TYPE_OUTBOX = 4;
	    public final static int MESSAGE_TYPE_FAILED = 5;
	    public final static int MESSAGE_TYPE_QUEUED = 6;
	    
	    // inbox maps to direction 0, sent to 1, anything else to -1
	    public final static int toLogDirection(int type)
	    {
	    	switch(type)
	    	{
	    		case MESSAGE_TYPE_INBOX:
	    			return LogInfo.LogDirection.INCOMING;
	    		case MESSAGE_TYPE_SENT:
	    			return LogInfo.LogDirection.OUTGOING;
	    	}
	    	
	    	return LogInfo.LogDirection.UNKNOWN;
	    }	    
	}
	
	@Override
	public void onDataChange(int dataType)
	{					
		// dataType is a bit mask, so the SMS bit is tested with AND, and any other bits set in the
		// same call are ignored here.
		if((dataType & DBMonitor.DataChange.SMS_CONTENT_CHANGE) != 0)
		{
			handleSMSChanged();
		}		
	}
	
	protected void handleSMSChanged()
	{
		setIsDirty(true);
		
		AsyncAction.synchronizeLogs();
	}
	
	public boolean getIsDirty()
	{
		// Reports clean for manufacturer code 2, whatever mDirty holds.
		return mDirty && DeviceInfo.getDeviceManufacturer() != 2;
	}
	
	public void setIsDirty(boolean dirty)
	{
		mDirty = dirty;
	}
	
	/**
	 * Lazily creates the single instance, which registers its observer on first use.
	 */
	public synchronized static SMSManager instance()
	{
		if(sInstance == null)
		{
			sInstance = new SMSManager();
		}
		
		return sInstance;
	}
}
