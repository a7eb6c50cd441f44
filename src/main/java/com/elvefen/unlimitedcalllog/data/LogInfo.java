package com.elvefen.unlimitedcalllog.data;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Comparator;

/**
 * Hold information about the Log Entries
 */
public final class LogInfo {
	/**
	 * compareDirection sorts by these raw ints, so the numeric order is the sort order, and
	 * UNKNOWN (-1) sorts below INCOMING.
	 */
	public final static class LogDirection {
		public final static int UNKNOWN   = -1;
	    public final static int INCOMING  = 0;
	    public final static int OUTGOING  = 1;
	    public final static int MISSED    = 2;
	    public final static int REJECTED  = 3;
	}

	public final static class LogType {
	    public final static int UNKNOWN     = -1;
		public final static int PHONE       = 0;
		public final static int VIDEOPHONE  = 1;
		public final static int SMS         = 2;
		public final static int MMS         = 3;
		public final static int EMAIL       = 4;
		
		public final static boolean isPhoneType(int type) {
			return (type == PHONE || type == VIDEOPHONE);
		}
		
		public final static boolean isMessageType(int type) {
			// EMAIL is neither a phone type nor a message type.
			return (type == SMS || type == MMS);
		}
	}

	/**
	 * SIZE is the number of real sources and sets the array length in MaxDateSource.
	 * Valid indices are 0..SIZE-1, so a new source must take a value below SIZE and
	 * SIZE must grow.
	 */
	public final static class LogSource {
		public final static int UNKNOWN = -1;
	    public final static int CALLLOG = 0;
	    public final static int SMS     = 1;
	    public final static int SIZE    = 2;
	}

	/**
	 * Comparator for sorting LogInfo entries.<br>
	 * Even sort values sort in descending order, odd sort values in ascending order
	 * (date, contact, direction, duration); reverse inverts the order.
	 */
	public static class LogInfoComparator implements Comparator<LogInfo> {
	    private int mSortBy  = 0;
	    /**
	     * Always 1 or -1; used as a sign multiplier that flips every comparison when reverse is
	     * set.
	     */
	    private int mSortVal = 1;

	    /**
	     * Constructor
	     * 
	     * @param sortBy sort criteria
	     * @param reverse true to invert the sort order
	     */
	    public LogInfoComparator(int sortBy, boolean reverse) {
	        mSortBy = sortBy;
	        if (reverse) {
	            mSortVal = -1;
	        }
	    }

	    @Override
	    public int compare(LogInfo left, LogInfo right) {
	        int result;
	        // Even sortBy values pass -mSortVal and odd ones pass mSortVal. For example, sortBy 0
	        // without reverse returns -1 when left is newer, so the newest entries come first. An
	        // unknown sortBy treats all entries as equal.
	        switch (mSortBy) {
	            case AppPrefereces.SortBy.DATE_DESC:
	                result = compareDate(left, right, -mSortVal);
	                break;
	            case AppPrefereces.SortBy.DATE_ASC:
	                result = compareDate(left, right, mSortVal);
	                break;
	            case AppPrefereces.SortBy.CONTACT_DESC:
	                result = compareContact(left, right, -mSortVal);
	                break;
	            case AppPrefereces.SortBy.CONTACT_ASC:
	                result = compareContact(left, right, mSortVal);
	                break;
	            case AppPrefereces.SortBy.DIRECTION_DESC:
	                result = compareDirection(left, right, -mSortVal);
	                break;
	            case AppPrefereces.SortBy.DIRECTION_ASC:
	                result = compareDirection(left, right, mSortVal);
	                break;
	            case AppPrefereces.SortBy.DURATION_DESC:
	                result = compareDuration(left, right, -mSortVal);
	                break;
	            case AppPrefereces.SortBy.DURATION_ASC:
	                result = compareDuration(left, right, mSortVal);
	                break;
	            default:
	                result = 0;
	                break;
	        }
	        return result;
	    }

	    protected int compareDate(LogInfo left, LogInfo right, int sortDescVal) {
	        if (left.mDate == right.mDate) {
	            return 0;
	        }
	        // Compared explicitly instead of subtracting, because a long difference cast to int
	        // could overflow and flip its sign.
	        return (left.mDate > right.mDate) ? sortDescVal : -sortDescVal;
	    }

	    protected int compareContact(LogInfo left, LogInfo right, int sortDescVal) {
	        // String.compareTo returns a char or length difference, never Integer.MIN_VALUE, so
	        // the sign flip cannot overflow. Each call may trigger a contact lookup through
	        // getPrimaryName.
	        return left.getPrimaryName().compareTo(right.getPrimaryName()) * sortDescVal;
	    }

	    protected int compareDirection(LogInfo left, LogInfo right, int sortDescVal) {
	        if (left.mDirection == right.mDirection) {
	            return 0;
	        }
	        return (left.mDirection > right.mDirection) ? sortDescVal : -sortDescVal;
	    }

	    protected int compareDuration(LogInfo left, LogInfo right, int sortDescVal) {
	        if (left.mDuration == right.mDuration) {
	            return 0;
	        }
	        return (left.mDuration > right.mDuration) ? sortDescVal : -sortDescVal;
	    }
	}

	public static final int      NO_LOG_ID  = 0;
    /**
     * Shared by all instances. Ids start at 1, so NO_LOG_ID (0) is not issued after a reset until
     * the counter wraps.
     */
    public static        int     mMaxId     = 1;

    public final  int       mId;
    public final  int       mSource;
    public final  int       mOrigId;
    public final  String    mNumber;
    public final  long      mDate;
    public final  int       mDuration;
    public final  int       mDirection;
    public final  int       mType;
    public final  int       mDateKey;

    protected     ContactInfo mContactInfo;
    
    /**
     * Constructor
     * 
     * @param source CALLLOG/SMS
     * @param origId original ID of the source
     * @param number Full phonenumber
     * @param date Date of the entry
     * @param duration Call duration 
     * @param direction Call direction
     * @param type Call type
     */
    public LogInfo(final int source, final int origId, final String number, final long date, final int duration, final int direction, final int type) {
        // Every construction, including readFromStream, takes a fresh id. mId is not written to
        // the stream, so a reloaded entry gets a new id.
        mId          = incremetId();
        mSource      = source;
        mOrigId      = origId;
        // A null number becomes "", so equals, compareTo and writeUTF on mNumber do not hit null.
        mNumber      = (number == null) ? "" : number;
        mDate        = date;
        mDuration    = duration;
        mDirection   = direction;
        mType        = type;
        // The date key is computed from the date here; the other constructor takes a stored key
        // instead.
        mDateKey     = DateTimeUtil.getDateKey(mDate);
        mContactInfo = null;
    }

    /**
     * Constructor
     * 
     * @param source CALLLOG/SMS
     * @param origId original ID of the source
     * @param number Full phonenumber
     * @param date Date of the entry
     * @param duration Call duration 
     * @param direction Call direction
     * @param type Call type
     * @param dateKey DateKey of the call
     */
    public LogInfo(final int source, final int origId, final String number, final long date, final int duration, final int direction, final int type, final int dateKey) {
        mId          = incremetId();
        mSource      = source;
        mOrigId      = origId;
        mNumber      = (number == null) ? "" : number;
        mDate        = date;
        mDuration    = duration;
        mDirection   = direction;
        mType        = type;
        // The stored key is kept as is, so entries read back keep the key that was computed when
        // they were written.
        mDateKey     = dateKey;
        mContactInfo = null;
    }

    /**
     * Get a unique Identifier for this entry
     * 
     * @return incremented ID
     */
    public final static int incremetId() {
        // Post-increment returns the current value and then advances. After resetId the first call
        // returns 1 and the next returns 2.
        return mMaxId++;
    }

    /**
     * Reset the ID-Generator
     */
    public final static void resetId() {
        mMaxId = 1;
    }
 
    /**
     * Convert special numbers to "Unknown/Private"
     * 
     * @param number Number to check for "Unknown/Private"
     * 
     * @return "Unknown/Private" number when @number is excpected, @number otherwise
     */
	public final static String getNumberPrivate(String number) {
	    // Null and the strings "-1", "-2" and "-3" map to the private-number text; any other value
	    // is returned unchanged.
	    return (number == null || number.equals("-1") || number.equals("-2") || number.equals("-3")) ? AppContext.getAppContext().getString(R.string.private_number) : number;
	}

    /**
     * Get the ContactInfo for this entry
     * 
     * @return populated/dirty ContactInfo
     */
    public final ContactInfo getContactInfo() {
        // Looked up lazily on first use and again whenever the cached contact is marked dirty, so
        // contact edits show up without rebuilding the entry.
        if (mContactInfo == null) {
            mContactInfo = ContactManager.instance().getContactInfo(mNumber);
        }
        else if (mContactInfo.isDirty()) {
            mContactInfo = ContactManager.instance().getContactInfo(mNumber);
        }
        
        return mContactInfo;
    }

    /**
     * Retrieve the contact name of this entry
     * 
     * @return Contact name or empty string
     */    
    public final String getContactName() {
        final ContactInfo contactInfo = getContactInfo();
        
        // A zero contact id gives an empty name whatever mContactName holds.
        return (contactInfo.mContactId != ContactInfo.NO_CONTACT_ID) ? contactInfo.mContactName : "";
    }

    /**
     * Get the primary name
     * 
     * @return contact name or number
     */
	public final String getPrimaryName() {
		final ContactInfo contactInfo = getContactInfo();

		// This uses the same test as getSecondaryName, so the number appears in exactly one of the
		// two: here when there is no named contact, there otherwise.
		if (contactInfo.mContactId != ContactInfo.NO_CONTACT_ID && contactInfo.mContactName.length() > 0) {
			return contactInfo.mContactName;
		}
		
		return mNumber;
	}

    /**
     * Get the secondary name
     * 
     * @return number for contacts, empty for non-contacts
     */
	public final String getSecondaryName() {
		final ContactInfo contactInfo = getContactInfo();
		
		if (contactInfo.mContactId != ContactInfo.NO_CONTACT_ID && contactInfo.mContactName.length() > 0) {
			return mNumber;
		}
		
		return "";
	}

	/**
	 * Read a LogInfo structure from a stream
	 * 
	 * @param dataInStream Stream to read from
	 *
	 * @return Read LogInfo
	 * 
	 * @throws IOException For any stream operation error
	 */
    public final static LogInfo readFromStream(DataInputStream dataInStream) throws IOException {
        // Arguments are read in Java's left-to-right evaluation order and must match the field
        // order in writeToStream exactly, or every field after a mismatch is misread.
        return new LogInfo(dataInStream.readInt(),
                           dataInStream.readInt(),
                           dataInStream.readUTF(),
                           dataInStream.readLong(),
                           dataInStream.readInt(),
                           dataInStream.readInt(),
                           dataInStream.readInt(),
                           dataInStream.readInt());
	}

    /**
     * Write the LogInfo structure to a stream
     * 
     * @param dataOutStream Stream to write to
     *
     * @throws IOException For any stream operation error 
     */
    public void writeToStream(DataOutputStream dataOutStream) throws IOException {
	    // The order must stay in step with readFromStream; changing it makes previously saved data
	    // unreadable. writeUTF throws if the encoded number exceeds 65535 bytes.
	    dataOutStream.writeInt(mSource);
	    dataOutStream.writeInt(mOrigId);
	    dataOutStream.writeUTF(mNumber);
	    dataOutStream.writeLong(mDate);
	    dataOutStream.writeInt(mDuration);
	    dataOutStream.writeInt(mDirection);
	    dataOutStream.writeInt(mType);
	    dataOutStream.writeInt(mDateKey);
	}
}
