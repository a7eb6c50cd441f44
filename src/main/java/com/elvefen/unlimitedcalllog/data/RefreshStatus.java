package com.elvefen.unlimitedcalllog.data;

import com.elvefen.unlimitedcalllog.comm.BroadcastMessage.RefreshType;

import java.util.Arrays;

/**
 * Holds the refresh status of our data, one flag per refresh type. 
 * <ul>
 *   <li><i>0</i> Call log refresh
 *   <li><i>1</i> Contacts refresh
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
        // One pending-refresh flag per RefreshType index.
        mRefresh    = new boolean[RefreshType.SIZE];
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
     * Mark the refresh flag for the refresh type.
     * 
     * @param refreshType refresh type
     *            
     * @return true if refresh needed, false otherwise
     */    
    public final boolean onDataRefresh(int refreshType) {
        // An unknown refresh type reports that a refresh is needed but sets no flag.
        if (refreshType < RefreshType.LOGS || refreshType >= RefreshType.SIZE) {
            return true;
        }
        
        // The flag is set even when not visible, so the pending refresh can be found later through
        // isRefresh.
        mRefresh[refreshType] = true;
        
        return mVisible;
    }
    
    /**
     * Clear the refresh flag when the refresh of the refresh type is done.
     * 
     * @param refreshType refresh type
     */  
    public final void refreshDone(int refreshType) {
        if (refreshType < RefreshType.LOGS || refreshType >= RefreshType.SIZE) {
            return;
        }
        
        mRefresh[refreshType] = false;
    }
    
    /**
     * Get the status for the refresh type.
     * 
     * @param refreshType refresh type
     *            
     * @return true if refresh needed, false otherwise
     */      
    public final boolean isRefresh(int refreshType) {
        if (refreshType < RefreshType.LOGS || refreshType >= RefreshType.SIZE) {
            // An out-of-range refresh type reports no pending refresh, the opposite of onDataRefresh.
            return false;
        }
        
        return mRefresh[refreshType];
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
