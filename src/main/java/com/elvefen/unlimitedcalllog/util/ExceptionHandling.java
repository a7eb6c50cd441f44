/*
 * Logs an exception at error level with its stack trace under one tag. Even a failure of the
 * logging itself is swallowed, so callers in catch blocks never get a second exception.
 */
package com.elvefen.unlimitedcalllog.util;

import android.util.Log;

/**
 * Reports exceptions to the log and swallows them. Safe on any thread; never touches the UI.
 */
public final class ExceptionHandling {
	private static final String TAG = "UnlimitedCallLog";

	public static final void handleException(Exception ex) {
		try {
			Log.e(TAG, "Exception", ex);
		} catch (Throwable t) {
			// nothing more can be done
		}
	}
}
