package com.elvefen.unlimitedcalllog.data;

import com.elvefen.unlimitedcalllog.data.LogInfo.LogSource;

import java.util.Arrays;

/**
 * Holds the refresh status of our data, one flag per source. 
 * <ul>
 *   <li><i>0</i> CallLog refresh
 *   <li><i>1</i> SMS refresh
 * </ul>
 *
 */
public final class RefreshStatus {

    /**
     * Decides whether onDataRefresh asks for an immediate refresh.
     */
    private boolean   mVisible;
    private boolean[] mRefresh;
    private int       mThemeId;

    /**
     * Constructor
     */
    public RefreshStatus() {
        mVisible    = false;
        // One pending-refresh flag per LogSource index.
        mRefresh    = new boolean[LogSource.SIZE];
        mThemeId    = 0;

        Arrays.fill(mRefresh, false);
    }

    /**
     * Return current visible status
     * 
     * @return mVisible
     */
    public final boolean getIsVisible() {
        return mVisible;
    }
    
    /**
     * Set the current visible status
     * 
     * @param isVisible to set to current visible
     */
    public final void setIsVisible(boolean isVisible) {
        mVisible = isVisible;
    }
    
    /**
     * Mark the refresh flag for the source.
     * 
     * @param source source type
     *            
     * @return true if refresh needed, false otherwise
     */    
    public final boolean onDataRefresh(int source) {
        // An unknown source reports that a refresh is needed but sets no flag.
        if (source < LogSource.CALLLOG || source >= LogSource.SIZE) {
            return true;
        }
        
        // The flag is set even when not visible, so the pending refresh can be found later through
        // isRefresh.
        mRefresh[source] = true;
        
        return mVisible;
    }
    
    /**
     * Clear the refresh flag when the refresh of the source is done.
     * 
     * @param source source type
     */  
    public final void refreshDone(int source) {
        if (source < LogSource.CALLLOG || source >= LogSource.SIZE) {
            return;
        }
        
        mRefresh[source] = false;
    }
    
    /**
     * Get the status for the refresh type.
     * 
     * @param source source type
     *            
     * @return true if refresh needed, false otherwise
     */      
    public final boolean isRefresh(int source) {
        if (source < LogSource.CALLLOG || source >= LogSource.SIZE) {
            // An out-of-range source reports no pending refresh, the opposite of onDataRefresh.
            return false;
        }
        
        return mRefresh[source];
    }

    /**
     * Get the current theme id
     * 
     * @return Current theme id
     */
    public int getThemeId() {
        return mThemeId;
    }

    /**
     * Set the current theme id
     * 
     * @param themeId current theme id
     */
    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }
}
