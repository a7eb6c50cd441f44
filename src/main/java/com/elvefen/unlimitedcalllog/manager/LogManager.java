/*
 * Holds the single in-memory list of call and SMS logs, with a FileChunkManager that maps list
 * indexes to chunk files and a MaxDateSource that records the newest date and id seen for each
 * source. synchronizeLogsTask loads the list from files when needed, pulls only newer entries from
 * CallLogManager and SMSManager, and saves dirty chunks. rebuild re-reads every entry from both
 * sources, merges them with what was stored and rewrites all chunks. addLog registers each
 * appended log with the chunk manager by its index right away, while rebuild reassigns every range
 * at the end.
 */
package com.elvefen.unlimitedcalllog.manager;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.data.MaxDateSource;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public final class LogManager 
{							
	static LogManager sInstance;
	
	protected boolean mLoaded;
	
	protected FileChunkManager		mFileChunkManager;
	protected ArrayList<LogInfo>	mLogs;
	protected MaxDateSource			mMaxDateSource;
	
	public LogManager()
	{						
		mLoaded = false;
		
		mLogs = new ArrayList<LogInfo>();
		mFileChunkManager = new FileChunkManager();
		
		mMaxDateSource = new MaxDateSource();						
		mMaxDateSource.load();				
	}	
	
	public final synchronized boolean isLoaded()
	{
		return mLoaded;
	}
	
	private final void clear()
	{
		mLogs.clear();				
		mFileChunkManager.clear();		
		
		mLoaded = false;
		LogInfo.resetId();
	}
	
	public final synchronized boolean saveToFile()
	{
		if(mMaxDateSource.getIsDirty())
		{
			mMaxDateSource.save();
		}
		
		// Chunks are written only if at least one is dirty; otherwise the result is true.
		return (mFileChunkManager.getIsDirty()? mFileChunkManager.saveAll(mLogs): true);		
	}
	
	public final synchronized boolean loadFromFile()
	{
		clear();
		
		mMaxDateSource.load();
		
		// loadAll always returns true, so mLoaded is set after any load.
		mLoaded = mFileChunkManager.loadAll(mLogs);
		
		return mLoaded;
	}	
		
	private final boolean existLog(LogInfo log)
	{
		int i, nSize = mLogs.size();
		LogInfo src;
		if(nSize == 0) return false;

		// Scans from the end. A match needs the same source and date, and the number equal
		// ignoring case.
		for(i = nSize - 1; i >= 0; i --)
		{
			src = mLogs.get(i);
			
			if(src.mSource == log.mSource && src.mDate == log.mDate
					&& src.mNumber.equalsIgnoreCase(log.mNumber))
			{							
				return true;
			}
		}
		
		return false;
	}
	
	private final boolean addLog(LogInfo log)
	{
		if(log != null)
		{			
			// A log newer than the stored max date for its source is appended without a duplicate
			// scan and raises that max date. An older or equal one is appended only when existLog
			// finds no match. Both paths pass the original id to updateMaxId.
			if(log.mDate > mMaxDateSource.getMaxDate(log.mSource))
			{
				mLogs.add(log);
				// The index passed is the log's position in mLogs, so the chunk manager counts it
				// into the last chunk.
				mFileChunkManager.addLogInfo(mLogs.size() - 1);
				mMaxDateSource.updateMaxDate(log.mSource, log.mDate);
				mMaxDateSource.updateMaxId(log.mSource, log.mOrigId);
				
				return true;
			}
			else
			{
				if(!existLog(log))
				{
					mLogs.add(log);
					mFileChunkManager.addLogInfo(mLogs.size() - 1);
					mMaxDateSource.updateMaxId(log.mSource, log.mOrigId);
					
					return true;
				}
			}
		}
		
		return false;
	}
	
			
	private final boolean addLogs(ArrayList<LogInfo> newLogs)
	{		
		boolean bChanged = false;		
		if(newLogs == null || newLogs.size() == 0) return bChanged;
		

		for(LogInfo log : newLogs)
		{
			if(addLog(log))
			{
				bChanged = true;
			}
		}
						
		return bChanged;
	}
	
	public final synchronized Collection<LogInfo> deleteLogs(HashSet<Integer> ids)
	{								
		LogInfo log;
		ArrayList<LogInfo> deletedLogs = new ArrayList<LogInfo>();				
		
		if(ids != null && ids.size() != 0)
		{					
			// Walks from the end so that remove(i) does not shift entries still to be checked; the
			// same index then goes to removeLogInfo. The returned list holds removed logs in
			// descending index order and is empty for null or empty ids.
			for(int i = mLogs.size() - 1; i >= 0; i --)
			{
				log = mLogs.get(i);
				if(ids.contains(log.mId))
				{
					deletedLogs.add(log);
					mLogs.remove(i);
					mFileChunkManager.removeLogInfo(i);
				}
			}
		}
		
		return deletedLogs;
	}
	
	public final Collection<LogInfo> getLogs()
	{
		return Collections.unmodifiableCollection(mLogs);
	}
	
	public final long getFirstDate()
	{
		// Returns 0 when empty. The first element holds the earliest date only while the list is
		// in ascending date order, as rebuild leaves it.
		return mLogs.size() == 0? 0: mLogs.get(0).mDate;
	}
	
	public final String getLastNumber()
	{
		return mLogs.size() == 0? null: mLogs.get(mLogs.size()-1).mNumber;
	}
	
	public final synchronized boolean synchronizeLogsTask()
	{					
		boolean bChanged = false;
		
		// A successful load from file counts as a change even if no new entries arrive.
		if(!isLoaded())
		{
			if(!loadFromFile())
			{	
				return false;
			}
			else
			{
				bChanged = true;
			}
		}
		
		if(CallLogManager.instance().getIsDirty())
		{			
			// The dirty flag is cleared before the fetch, even when nothing new is added, so a
			// change during the fetch marks it dirty again.
			CallLogManager.instance().setIsDirty(false);
			if(addLogs(CallLogManager.instance().getNewLogs(
					mMaxDateSource.getMaxDate(LogInfo.LogSource.CALLLOG), mMaxDateSource.getMaxId(LogInfo.LogSource.CALLLOG))))
			{
				bChanged = true;
			}
		}
		
		if(SMSManager.instance().getIsDirty())
		{
			SMSManager.instance().setIsDirty(false);
			if(addLogs(SMSManager.instance().getNewLogs(
					mMaxDateSource.getMaxDate(LogInfo.LogSource.SMS), mMaxDateSource.getMaxId(LogInfo.LogSource.SMS))))
			{
				bChanged = true;
			}
		}
		
		// saveToFile also writes the max date source when that is dirty.
		if(mFileChunkManager.getIsDirty())
		{
			saveToFile();
		}
		
		return bChanged;
	}
	
	public final synchronized boolean rebuild()
	{
		try
		{
			if(!loadFromFile()) return false;	
		
			long 	nMaxDate;
			int		nMaxId;
			
			int nLogCount, nLogIndex;
			nLogCount = mLogs.size();
			// The merge below walks the stored logs in ascending date order, so they must be
			// sorted first.
			Collections.sort(mLogs, new LogInfo.LogInfoComparator(AppPrefereces.SortBy.DATE_ASC, false));
			
			// rebuild call logs
			ArrayList<LogInfo> logs = CallLogManager.instance().getNewLogs(0, 0);		
			nLogIndex = 0;
			nMaxId = 0;
			nMaxDate = 0;
			for(LogInfo newLog : logs)
			{
				if(newLog.mOrigId > nMaxId)
				{
					nMaxId = newLog.mOrigId;
				}		
				if(newLog.mDate > nMaxDate)
				{
					nMaxDate = newLog.mDate;
				}
				
				boolean bExists = false;
				
				// nLogCount was taken before any appends, so only stored logs are scanned. A new
				// call log whose date equals the next stored call log at or after the cursor is
				// taken as present. Example: with stored call dates 10 and 20 and new ones 10, 15
				// and 20, the 10 matches and moves the cursor on. The 15 stops at 20 without a
				// match and is appended, and the 20 matches.
				while(nLogIndex < nLogCount)
				{
					LogInfo oldLog = mLogs.get(nLogIndex);
					if(oldLog.mSource == LogInfo.LogSource.CALLLOG && newLog.mDate <= oldLog.mDate)
					{
						if(newLog.mDate == oldLog.mDate)
						{
							bExists = true;
							
							nLogIndex ++;
						}
						break;
					}
					
					nLogIndex ++;
				}
				
				if(!bExists)
				{
					mLogs.add(newLog);
				}					
			}
			// The max date and id come from every fetched entry, not only from those appended.
			mMaxDateSource.updateMaxDate(LogInfo.LogSource.CALLLOG, nMaxDate);
			mMaxDateSource.updateMaxId(LogInfo.LogSource.CALLLOG, nMaxId);
						
			// rebuild sms logs
			logs = SMSManager.instance().getNewLogs(0, 0);									
			// The cursor restarts at 0 because SMS logs are interleaved with call logs in the
			// stored list.
			nLogIndex = 0;
			nMaxId = 0;
			nMaxDate = 0;
			for(LogInfo newLog : logs)
			{
				if(newLog.mOrigId > nMaxId)
				{
					nMaxId = newLog.mOrigId;
				}		
				if(newLog.mDate > nMaxDate)
				{
					nMaxDate = newLog.mDate;
				}
				
				boolean bExists = false;
				while(nLogIndex < nLogCount)
				{
					LogInfo oldLog = mLogs.get(nLogIndex);
					if(oldLog.mSource == LogInfo.LogSource.SMS && newLog.mDate <= oldLog.mDate)
					{
						if(newLog.mDate == oldLog.mDate)
						{
							bExists = true;
							
							nLogIndex ++;
						}

						break;
					}
					
					nLogIndex ++;
				}
				
				if(!bExists)
				{
					mLogs.add(newLog);
				}
			}
			mMaxDateSource.updateMaxDate(LogInfo.LogSource.SMS, nMaxDate);
			mMaxDateSource.updateMaxId(LogInfo.LogSource.SMS, nMaxId);						
			// New logs were appended at the end, so a second sort restores date order before chunk
			// ranges are assigned.
			Collections.sort(mLogs, new LogInfo.LogInfoComparator(AppPrefereces.SortBy.DATE_ASC, false));
			
			if(mMaxDateSource.getIsDirty())
			{
				mMaxDateSource.save();
			}
			
			return mFileChunkManager.rebuild(mLogs);
		}
		catch(Exception e)
		{
			ExceptionHandling.handleException(e);
			
			// Reloading from files replaces the partly merged list with the stored one.
			loadFromFile();
			
			return false;
		}		
	}	
	
	//	in calling this function, you should lock the basic lock
	//	test function
	public final boolean testAddLogs(ArrayList<LogInfo> newLogs)
	{
		return addLogs(newLogs);
	}
	
	/**
	 * Lazily creates the one shared instance; the static synchronized lock keeps two threads from
	 * each creating one.
	 */
	public synchronized static LogManager instance()
	{
		if(sInstance == null)
		{
			sInstance = new LogManager();
		}
		
		return sInstance;
	}
}
