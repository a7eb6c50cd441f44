/*
 * Tracks one slice of the shared in-memory log list and persists it to a private file named from
 * the chunk number. Loading appends the file's logs after whatever the list already holds, so the
 * load order sets each chunk's range. Afterwards addLog, removeLog and setIndexes keep the range
 * in step with edits to the shared list, and the dirty flag marks when saveToFile must rewrite the
 * file.
 */
package com.elvefen.unlimitedcalllog.data;

import android.content.Context;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.util.CloseableUtil;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A chunk of the log list: the inclusive index range [start, end] of the list, stored in one
 * private app file
 */
public final class FileChunkInfo {
	/**
	 * Sorts chunks by ascending chunk number
	 */
	public static class FileChunkComparator implements Comparator<FileChunkInfo> {
		@Override
		public int compare(FileChunkInfo left, FileChunkInfo right) {
			// Comparing instead of subtracting means extreme chunk numbers cannot overflow.
			if (left.mChunkNo == right.mChunkNo) {
				return 0;
			}
			return (left.mChunkNo > right.mChunkNo) ? 1 : -1;
		}
	}

	private static final String FILE_PREFIX = "logchunk_";
	private static final String FILE_SUFFIX = ".dat";

	private final int mChunkNo;
	private int       mStartIndex;
	private int       mEndIndex;
	private boolean   mDirty;

	/**
	 * Constructor of an empty chunk
	 * 
	 * @param chunkNo number of the chunk, names its file
	 * @param startIndex list index of the first log
	 */
	public FileChunkInfo(int chunkNo, int startIndex) {
		mChunkNo    = chunkNo;
		mStartIndex = startIndex;
		// End one below start makes getSize() 0: start 5 gives end 4, so 4 - 5 + 1 = 0.
		mEndIndex   = startIndex - 1;
		mDirty      = false;
	}

	/**
	 * Get the chunk number of a file name
	 * 
	 * @param fileName name of a private app file
	 * @return chunk number, 0 when it is no chunk file
	 */
	public static int getFileChunkNo(String fileName) {
		// Null or foreign names yield 0, which is never a real chunk number because only positive
		// numbers pass below.
		if (fileName == null || !fileName.startsWith(FILE_PREFIX) || !fileName.endsWith(FILE_SUFFIX)) {
			return 0;
		}

		String number = fileName.substring(FILE_PREFIX.length(), fileName.length() - FILE_SUFFIX.length());
		int chunkNo;
		try {
			chunkNo = Integer.parseInt(number);
		}
		catch (NumberFormatException e) {
			return 0;
		}

		// only the exact name of a chunk file counts ("+1", "01" do not)
		return (chunkNo > 0 && getFileName(chunkNo).equals(fileName)) ? chunkNo : 0;
	}

	private static String getFileName(int chunkNo) {
		return FILE_PREFIX + String.valueOf(chunkNo) + FILE_SUFFIX;
	}

	public int getChunkNo() {
		return mChunkNo;
	}

	public boolean getIsDirty() {
		return mDirty;
	}

	public int getSize() {
		return mEndIndex - mStartIndex + 1;
	}

	/**
	 * A log was appended at the end of this chunk
	 */
	public void addLog() {
		mEndIndex++;
		mDirty = true;
	}

	/**
	 * A log was removed from the list
	 * 
	 * @param index list index of the removed log
	 */
	public void removeLog(int index) {
		// A removal before this chunk only shifts the range and leaves the file content valid, so
		// the chunk stays clean; a removal inside it shrinks the range and needs a rewrite.
		// Example: for [10, 19], removing 3 gives [9, 18], removing 12 gives dirty [10, 18],
		// removing 25 changes nothing.
		if (index < mStartIndex) {
			mStartIndex--;
			mEndIndex--;
		}
		else if (index <= mEndIndex) {
			mEndIndex--;
			mDirty = true;
		}
	}

	/**
	 * Set the range of this chunk; the chunk has to be written again
	 * 
	 * @param start list index of the first log
	 * @param end list index of the last log
	 */
	public void setIndexes(int start, int end) {
		mStartIndex = start;
		mEndIndex   = end;
		mDirty      = true;
	}

	/**
	 * Write the logs of this chunk to its file, an empty chunk deletes its file
	 * 
	 * @param logs log list
	 * @return true when written
	 */
	public boolean saveToFile(ArrayList<LogInfo> logs) {
		Context context = AppContext.getAppContext();

		// An empty or inverted range deletes the file instead of writing a zero count.
		if (getSize() <= 0) {
			context.deleteFile(getFileName(mChunkNo));
			mDirty = false;
			return true;
		}

		DataOutputStream dataOutStream = null;
		try {
			dataOutStream = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(getFileName(mChunkNo), Context.MODE_PRIVATE)));
			// File layout: an int count, then each log as written by LogInfo.writeToStream.
			dataOutStream.writeInt(getSize());
			for (int index = mStartIndex; index <= mEndIndex; index++) {
				logs.get(index).writeToStream(dataOutStream);
			}
			dataOutStream.flush();
			// Cleared only after a complete write and flush; on failure the flag stays set, so
			// false is returned and the chunk stays marked for another save.
			mDirty = false;
		}
		catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
		finally {
			CloseableUtil.closeableClose(dataOutStream);
		}

		return !mDirty;
	}

	/**
	 * Append the logs of this chunk's file to the list
	 * 
	 * @param logs log list
	 * @return true when read
	 */
	public boolean loadFromFile(ArrayList<LogInfo> logs) {
		boolean result = false;
		// Read logs are appended, so the range starts at the list's current end.
		mStartIndex = logs.size();

		DataInputStream dataInStream = null;
		try {
			dataInStream = new DataInputStream(new BufferedInputStream(AppContext.getAppContext().openFileInput(getFileName(mChunkNo))));
			int count = dataInStream.readInt();
			for (int index = 0; index < count; index++) {
				logs.add(LogInfo.readFromStream(dataInStream));
			}
			result = true;
		}
		catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
		finally {
			CloseableUtil.closeableClose(dataInStream);
		}

		// Set even on failure, so the range covers exactly the logs appended before the error, and
		// is empty when the file could not be opened or its count not read.
		mEndIndex = logs.size() - 1;
		mDirty = false;

		return result;
	}
}
