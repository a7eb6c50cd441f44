package com.elvefen.unlimitedcalllog.data;

import android.content.SharedPreferences;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.data.LogInfo.LogSource;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.Arrays;

/**
 * Caching structure for last update LogInfo's for each LogInfo source
 */
public final class MaxDateSource {

    /**
     * Keys are a prefix plus the source index, for example "maxdatesource.pref.0" for CALLLOG.
     */
    private static final String PREF_DATE_SOURCE = "maxdatesource.pref.";
    private static final String PREF_ID_SOURCE   = "maxdidsource.pref.";

	private boolean  mDirty;
	private long[]   mMaxDateSource;
    private int[]    mMaxIdSource;
	
    /**
     * Constructor
     */
	public MaxDateSource() {
	    mMaxDateSource = new long[LogSource.SIZE];
	    mMaxIdSource   = new int[LogSource.SIZE];

	    // Starts dirty so the first save writes the zero defaults even if nothing was updated.
	    mDirty = true;
	    Arrays.fill(mMaxDateSource, 0L);
        Arrays.fill(mMaxIdSource, 0);
    }
	
	/**
	 * Get the dirty status of this MaxDateSource.<br> 
	 * Dirty status is set when an update on MaxDateSource occurs
	 * 
	 * @return true when is dirty, false otherwise
	 */
	public final boolean getIsDirty() {
	    return mDirty;
	}

	/**
	 * Set the dirty status of this MaxDateSource.<p> 
	 * Dirty status is set when an update on MaxDateSource occurs. 
	 * 
	 * @param isDirty new dirty status
	 */
    public final void setIsDirty(boolean isDirty) {
        mDirty = isDirty;
    }

    /**
     * Update the cached MaxDate for specified source
     * 
     * @param source type of source between CALLOG/SMS
     * @param date last retrieved date
     * 
     * @return The result is true for a successful operation, false there was an error
     */
	public final boolean updateMaxDate(int source, final long date) {
	    if (source < LogSource.CALLLOG || source >= LogSource.SIZE) {
	        return false;
	    }
	    
	    // The date only moves forward; an older or equal date changes neither the value nor the
	    // dirty flag.
	    if (date > mMaxDateSource[source]) {
	        mMaxDateSource[source] = date;
	        
	        setIsDirty(true);
	    }
	    
	    return true;
	}

	/**
     * Update the cached MaxId for specified source
     * 
     * @param source type of source between CALLOG/SMS
     * @param id last retrieved ID
     * 
     * @return The result is true for a successful operation, false there was an error
     */
	public final boolean updateMaxId(int source, final int id) {
	    if (source < LogSource.CALLLOG || source >= LogSource.SIZE) {
            return false;
        }
        
	    // Unlike the date, the id is overwritten even if it is lower, and the object is always
	    // marked dirty.
	    mMaxIdSource[source] = id;

	    setIsDirty(true);

	    return true;
	}

	/**
	 * Load the cached MaxDate from the shared Preferences
	 * 
	 * @return always false
	 */
	public final boolean load() {
	    boolean isDirty = false;
	    
    	// If reading fails partway, values already loaded stay and the dirty flag is left
    	// unchanged.
    	try {
	        SharedPreferences sharedPrefs = AppPrefereces.getSharedPref();

	        // Load the MAX date for each source
	        for (int source = LogSource.CALLLOG; source < LogSource.SIZE; source++) {
	            mMaxDateSource[source] = sharedPrefs.getLong(PREF_DATE_SOURCE + String.valueOf(source), 0L);
	        }

	        // Load Max ID for each source
	        for (int source = LogSource.CALLLOG; source < LogSource.SIZE; source++) {
                mMaxIdSource[source] = sharedPrefs.getInt(PREF_ID_SOURCE + String.valueOf(source), 0);
            }
    	    
    	    // Freshly loaded values match the stored preferences, so there is nothing to save.
    	    setIsDirty(false);
    	}
    	catch (final Exception ex) {
    	    ExceptionHandling.handleException(ex);
        }
    	
    	return isDirty;
	}

	/**
	 * Save the cached MaxDate into the Shared Preferences
	 * 
	 * @return true if this MaxDate was not dirty, false otherwise
	 */
	public final boolean save() {
	    // Nothing has changed since the last load or save, so the write is skipped.
	    if (mDirty == false) {
	        return true;
	    }

	    boolean isSuccess = false;

    	try {
    	    SharedPreferences.Editor sharedPrefsEditor = AppPrefereces.getSharedPref().edit();
    	    
            // Save the MAX date for each source
	        for (int source = LogSource.CALLLOG; source < LogSource.SIZE; source++) {
	            sharedPrefsEditor.putLong(PREF_DATE_SOURCE + String.valueOf(source), mMaxDateSource[source]);
            }

	        // Save MAX ID for each source
	        for (int source = LogSource.CALLLOG; source < LogSource.SIZE; source++) {
                sharedPrefsEditor.putInt(PREF_ID_SOURCE + String.valueOf(source), mMaxIdSource[source]);
            }

            // commit writes synchronously. If an exception is thrown before this point, the dirty
            // flag stays set and the next save tries again.
            sharedPrefsEditor.commit();
            setIsDirty(false);
    	}
    	catch (final Exception ex) {
            ExceptionHandling.handleException(ex);
        }
        
        return isSuccess;
	}

	/**
	 * Get the MaxDate of specified source
	 * @param source type of source between CALLOG/SMS
	 * 
	 * @return MaxDate of specified source or 0 if not found
	 */
    public final long getMaxDate(final int source) {
		// An out-of-range source returns 0, the same as a source that was never recorded.
		return (source < LogSource.CALLLOG || source >= LogSource.SIZE) ? 0 : mMaxDateSource[source];
	}

    /**
     * Get the MaxId of specified source
     * @param source type of source between CALLOG/SMS
     * 
     * @return MaxId of specified source or 0 if not found
     */
    public final int getMaxId(final int source) {
        return (source < LogSource.CALLLOG || source >= LogSource.SIZE) ? 0 : mMaxIdSource[source];
    }
}
