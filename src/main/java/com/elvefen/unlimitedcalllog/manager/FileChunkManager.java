/*
 * Keeps the list of numbered chunk files that hold the log list, each chunk covering a run of up
 * to 500 consecutive log indexes. loadAll finds the chunk files among the app's files and loads
 * each one into the shared log list. addLogInfo and removeLogInfo keep the chunk ranges in step as
 * logs are appended or deleted. saveAll writes only dirty chunks and drops empty ones, and rebuild
 * lays fresh ranges over a re-sorted list before saving.
 */
package com.elvefen.unlimitedcalllog.manager;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.data.FileChunkInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;

import java.util.ArrayList;
import java.util.Collections;

public final class FileChunkManager
{         
	private final static int 	CHUNK_SIZE = 500;	
	
	/**
	 * Static, so all instances share it; it is the number given to a chunk created when the list
	 * is empty, and it is stepped up before each chunk opened past a full one.
	 */
	private static int 			mMaxChunkNo = 1;
	private ArrayList<FileChunkInfo>	mChunks;
	
	public FileChunkManager()
	{		
		mChunks =  new ArrayList<FileChunkInfo>();
	}
	
	public final boolean saveAll(ArrayList<LogInfo> logs)
	{						
		int index, nCount = mChunks.size();
		FileChunkInfo chunk;
		// Walks backward so that removing an emptied chunk does not shift chunks not yet visited.
		for(index = nCount - 1; index >= 0; index -- )
		{
			chunk = mChunks.get(index);	
			
			if(chunk.getIsDirty())
			{
				chunk.saveToFile(logs);
				
				if(chunk.getSize() == 0)
				{
					mChunks.remove(index);
				}
			}
		}
		
		// The chunk number is reset from the last chunk left, or to 1 when none remain.
		chunk = getLastChunkInfo();
		if(chunk != null)
		{
			mMaxChunkNo = chunk.getChunkNo();
		}
		else
		{
			mMaxChunkNo = 1;
		}
		
		return true;
	}	
	
	public final boolean loadAll(ArrayList<LogInfo> logs)
	{
		// Clearing first keeps a second load from duplicating chunk entries.
		clear();
		
		loadAllChunkInfo();
		
		for(FileChunkInfo chunk : mChunks)
		{			
			chunk.loadFromFile(logs);
		}
		
		return true;
	}		

	public final boolean getIsDirty()
	{		
		for(FileChunkInfo chunk : mChunks)
		{			
			if(chunk.getIsDirty())
			{
				return true;
			}
		}
		return false;
	}	
		
	public final void clear()
	{
		mMaxChunkNo = 1;
		mChunks.clear();
	}
	
	private final boolean loadAllChunkInfo()
	{							
		String[] files = AppContext.getAppContext().fileList();
		if(files == null || files.length == 0)
			return true;			
				
		int nCount, nFile, nChunkNo;
		nCount = files.length;
		for(nFile = 0; nFile < nCount; nFile ++)
		{
			nChunkNo = FileChunkInfo.getFileChunkNo(files[nFile]);
			// Only names for which getFileChunkNo returns a positive number count as chunks.
			if(nChunkNo > 0)
			{
				mMaxChunkNo = Math.max(mMaxChunkNo, nChunkNo);
				mChunks.add(new FileChunkInfo(nChunkNo, 0));
			}
		}				
		
		Collections.sort(mChunks, new FileChunkInfo.FileChunkComparator());
		
		return true;
	}
	
	private final FileChunkInfo getLastChunkInfo()
	{
		return mChunks.size() == 0? null: mChunks.get(mChunks.size()-1);
	}
	
	private final FileChunkInfo addNewChunkInfo(int nChunkNo, int nStartIndex)
	{
		FileChunkInfo chunk = new FileChunkInfo(nChunkNo, nStartIndex);
		mChunks.add(chunk);
		return chunk;
	}
	
	public final void addLogInfo(int nLastLogIndex)
	{
		FileChunkInfo chunk = getLastChunkInfo();
		if(chunk == null)
		{
			chunk = addNewChunkInfo(mMaxChunkNo, nLastLogIndex);
		}
		
		// A full last chunk opens a new one at the appended index; for example, with chunk 3
		// holding 500 logs, the log at index 1500 opens chunk 4.
		if(chunk.getSize() >= CHUNK_SIZE)
		{
			mMaxChunkNo ++;	
			chunk = addNewChunkInfo(mMaxChunkNo, nLastLogIndex);
		}						
		
		chunk.addLog();
	}

	public final void removeLogInfo(int nIndex)
	{
		for(FileChunkInfo chunk : mChunks)
		{
			chunk.removeLog(nIndex);
		}
	}
			
	private final FileChunkInfo getChunkInfo(int nChunkNo)
	{
		for(FileChunkInfo chunk : mChunks)
		{
			if(chunk.getChunkNo() == nChunkNo)
			{
				return chunk;
			}
		}		
		// An unknown number gets a new chunk appended at the end, which is why rebuild sorts
		// afterwards.
		return addNewChunkInfo(nChunkNo, 0);
	}
	
	public final boolean rebuild(ArrayList<LogInfo> logs)
	{		
		// Every chunk first gets the empty range (0, -1), so chunks past the new last range stay
		// empty.
		for(FileChunkInfo chunk : mChunks)
		{
			chunk.setIndexes(0, -1);
		}
		
		int nLogCount, nLogIndex, nEndIndex;
		int nChunkNo;
		boolean bLoop = true;
		nLogCount = logs.size();
		
		if(nLogCount > 0)
		{
			nChunkNo = 1;
			nLogIndex = 0;			
			while(bLoop)
			{						
				// Example: 1200 logs give chunk 1 indexes 0-499 and chunk 2 indexes 500-999. Chunk
				// 3 gets 1000-1199, because its end is clipped to the last log and the loop stops.
				nEndIndex = nLogIndex + CHUNK_SIZE - 1;
				if(nEndIndex >= nLogCount)
				{
					nEndIndex = nLogCount - 1;
					bLoop = false;
				}								
				FileChunkInfo chunk = getChunkInfo(nChunkNo);
				chunk.setIndexes(nLogIndex, nEndIndex);				
	
				
				nLogIndex = nEndIndex + 1;
				nChunkNo ++;
			}
		}
		
		Collections.sort(mChunks, new FileChunkInfo.FileChunkComparator());
		
		return saveAll(logs);
	}
}
