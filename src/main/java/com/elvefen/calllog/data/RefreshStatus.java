/*
 * Tracks, for each RefreshType, whether a refresh is pending and whether that type is listened to
 * at all, along with visibility and a theme id. onDataRefresh marks a type as pending, refreshDone
 * clears it, and isRefresh reads it. Out-of-range types are ignored or return false.
 */
package com.elvefen.calllog.data;

import com.elvefen.calllog.comm.BroadcastMessage.RefreshType;

import java.util.Arrays;

public final class RefreshStatus {	
	private boolean mVisible = false;
	private final boolean[] mRefresh;
	private final boolean[] mRegisterForRefresh;
	private int mThemeId = 0;

	public RefreshStatus() {
		mRefresh = new boolean[RefreshType.SIZE];
		mRegisterForRefresh = new boolean[RefreshType.SIZE];
		mVisible = false;
		Arrays.fill(mRefresh, false);
		Arrays.fill(mRegisterForRefresh, true);
		// AUTODELETED_LOGS starts unregistered, and every other type starts registered.
		mRegisterForRefresh[RefreshType.AUTODELETED_LOGS] = false;
	}
	
	public final boolean getIsVisible() {
		return mVisible;
	}
	
	public final void setIsVisible(boolean isVisible) {
		mVisible = isVisible;
	}
	
	/**
	 * Returns true only if the type is registered and the view is visible. When hidden, the type
	 * is still marked pending, so isRefresh reports it later, for example once the view becomes
	 * visible.
	 */
	public final boolean onDataRefresh(int refreshType) {
		boolean refreshNow = false;
		if (refreshType >= 0 && refreshType < RefreshType.SIZE) {
			if (mRegisterForRefresh[refreshType]) {
				mRefresh[refreshType] = true;
				refreshNow = mVisible;
			}
		}
		return refreshNow;
	}
	
	public final void refreshDone(int refreshType) {
		if (refreshType >= 0 && refreshType < RefreshType.SIZE) {
			mRefresh[refreshType] = false;
		}
	}
	
	public final boolean isRefresh(int refreshType) {
		if (refreshType >= 0 && refreshType < RefreshType.SIZE) {
			return mRefresh[refreshType];
		}
		return false;
	}

	public int getThemeId() {
		return mThemeId;
	}

	public void setThemeId(int themeId) {
		mThemeId = themeId;
	}
	
	/**
	 * Turning registration off does not clear a refresh that is already pending.
	 */
	public void setRegisterForRefresh(int refreshType, boolean value) {
		if (refreshType >= 0 && refreshType < RefreshType.SIZE) {
			mRegisterForRefresh[refreshType] = value;
		}
	}
	
	public boolean isRegisterForRefresh(int refreshType) {
		if (refreshType >= 0 && refreshType < RefreshType.SIZE) {
			return mRegisterForRefresh[refreshType];
		}
		return false;
	}

}
