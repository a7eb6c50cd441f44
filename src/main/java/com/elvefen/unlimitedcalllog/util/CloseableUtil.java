/*
 * Closes a cursor or any Closeable without throwing. Null and already closed cursors are skipped,
 * and an exception from close only goes to ExceptionHandling, so a finally block cannot hide an
 * earlier exception.
 */
package com.elvefen.unlimitedcalllog.util;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Quiet close helpers for finally blocks: null is accepted and errors are only reported.
 */
public final class CloseableUtil {
	public static final void cursorClose(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	public static final void closeableClose(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
}
