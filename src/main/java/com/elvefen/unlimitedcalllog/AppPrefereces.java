/*
 * Wraps one private SharedPreferences file with typed getters and setters, and defines its keys
 * and the integer codes for sort and group choices. Each accessor fetches the preferences through
 * the application context, so AppContext.onCreate must have run first. Any exception goes to
 * ExceptionHandling. A read then returns the default and a write returns false, so callers get a
 * value instead of an exception. Speed dial numbers use one key per dial, made by appending the
 * dial digit to a shared prefix.
 */
package com.elvefen.unlimitedcalllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public final class AppPrefereces {
	public static final String PREF_FILE_NAME = "elvefen.unlimitedcalllog.pref";

	public static final class PrefKey {
		public static final String THEME = "pref.view.theme";
		public static final String DATEFORMAT = "pref.view.dateformat";
		public static final String FILTER_TYPE_CRITERIA = "pref.view.filter.type_criteria";
		public static final String FILTER_DATE_CRITERIA = "pref.view.filter.date_criteria";
		public static final String FILTER_DATE_START = "pref.view.filter.date_start";
		public static final String FILTER_DATE_END = "pref.view.filter.date_end";
		public static final String FILTER_DIRECTION_CRITERIA = "pref.view.filter.direction_criteria";
		public static final String SORT_BY = "pref.view.sortby";
		public static final String GROUP_BY = "pref.view.groupby";
		/**
		 * Used only as a prefix: the dial is appended, giving keys such as
		 * pref.speeddial.number.5.
		 */
		public static final String SPEED_DIAL_NUMBER = "pref.speeddial.number.";
		public static final String EVALUATION_COUNT = "pref.evaluation.count";
		public static final String TAB_OPEN_SETTING = "pref.view.tabsetting";
		public static final String TAB_OPEN_LAST = "pref.view.tablast";
		public static final String DIALER_KEYPADTONE = "pref.dialer.keypadtone";
	}

	/**
	 * Each field has an even descending code and an ascending code one higher, e.g. DURATION uses
	 * 6 and 7.
	 */
	public static final class SortBy {
		public static final int DATE_DESC = 0;
		public static final int DATE_ASC = 1;
		public static final int CONTACT_DESC = 2;
		public static final int CONTACT_ASC = 3;
		public static final int DIRECTION_DESC = 4;
		public static final int DIRECTION_ASC = 5;
		public static final int DURATION_DESC = 6;
		public static final int DURATION_ASC = 7;
	}

	public static final class GroupBy {
		public static final int DATE = 0;
		public static final int CONTACT = 1;
		public static final int DIRECTION = 2;
		public static final int NONE = 3;
	}

	// SharedPreferences reader and writer.
	public static final SharedPreferences getSharedPref() {
		// Looked up on every call; the platform hands back the same instance for the same file
		// name within a process, so a write through one call is seen by the next.
		return AppContext.getAppContext().getSharedPreferences(
				PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static final int getIntPref(String key, int defValue) {
		try {
			// getInt throws ClassCastException if the key holds another type; the catch then
			// returns defValue.
			return getSharedPref().getInt(key, defValue);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return defValue;
	}

	/**
	 * Returns false both when commit reports failure and when an exception was caught.
	 */
	public static final boolean setIntPref(String key, int value) {
		try {
			SharedPreferences.Editor e = getSharedPref().edit();
			e.putInt(key, value);
			// commit writes synchronously and reports whether the change was saved.
			return e.commit();
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return false;
	}

	public static final long getLongPref(String key, long defValue) {
		try {
			return getSharedPref().getLong(key, defValue);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return defValue;
	}

	public static final boolean setLongPref(String key, long value) {
		try {
			SharedPreferences.Editor e = getSharedPref().edit();
			e.putLong(key, value);
			return e.commit();
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}

		return false;
	}

	public static final String getStringPref(String key, String defValue) {
		try {
			return getSharedPref().getString(key, defValue);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
		return defValue;
	}

	public static final boolean setStringPref(String key, String value) {
		try {
			SharedPreferences.Editor e = getSharedPref().edit();
			e.putString(key, value);
			return e.commit();
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
		return false;
	}

	public static final boolean getBoolPref(String key, boolean defValue) {
		try {
			return getSharedPref().getBoolean(key, defValue);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
		return defValue;
	}

	/**
	 * The commit result is not returned, so callers cannot tell whether the removal was written.
	 */
	public static final void removePref(String key) {
		try {
			SharedPreferences.Editor e = getSharedPref().edit();
			e.remove(key);
			e.commit();
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}

	// ***************************************************
	// ***************************************************
	// Application Prefereces
	// ***************************************************
	// ***************************************************
	public static final String getSpeedDialNumber(int dial) {
		// Returns null when no number is stored, which includes every dial outside 2 to 9, since
		// setSpeedDialNumber never writes those.
		return getStringPref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dial),
				null);
	}

	public static final void setSpeedDialNumber(int dial, String value) {
		// only dials 2 to 9 are stored
		if (dial < 2 || dial > 9) {
			return;
		}

		// Null or empty clears the key instead of storing an empty string, so getSpeedDialNumber
		// then returns null.
		if (TextUtils.isEmpty(value)) {
			removePref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dial));
		} else {
			setStringPref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dial),
					value);
		}
	}
}
