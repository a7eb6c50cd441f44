/*
 * Centralizes the app's settings: nested classes hold the preference key strings and the integer
 * codes stored under some of them, and static helpers read and write typed values in one private
 * SharedPreferences file. Every helper opens that file through getSharedPref, so AppContext must
 * be able to supply the application context first. Getters fall back to the caller's default, and
 * setters report false, whenever any exception is raised; the exception is first passed to
 * ExceptionHandling. Speed dial entries are separate string preferences whose keys end in the dial
 * digit.
 */
package com.elvefen.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.elvefen.calllog.util.ExceptionHandling;

public final class AppPrefereces {
	/**
	 * Keys under which values are kept in the preferences file; lookups match the exact text, so
	 * renaming a string leaves values saved under the old key unreachable.
	 */
	public static final class PrefKey {
		public static final String DATEFORMAT = "pref.view.dateformat";
		public static final String SMSAPP_DEFAULT = "elvefen.setting.smsapp.default";
		    
		public static final String FEATURE_AUTODELETE = "pref.feature.autodelete";
		public static final String FEATURE_FAKECALL = "pref.feature.fakecall";
		public static final String FEATURE_FAKESMS = "pref.feature.fakesms";
		
		public static final String DIALER_KEYPADTONE = "pref.dialer.keypadtone";
		/**
		 * Prefix only: the speed dial helpers append the dial digit, so key 5 is stored as
		 * pref.speeddial.number.5.
		 */
		public static final String SPEED_DIAL_NUMBER = "pref.speeddial.number.";
		
		public static final String GROUP_BY = "pref.view.groupby";
		public static final String SORT_BY = "pref.view.sortby";

		public static final String TAB_OPEN_SETTING = "pref.view.tabsetting";
		public static final String TAB_OPEN_LAST = "pref.view.tablast";
		
		public static final String FILTER_TYPE_CRITERIA = "pref.view.filter.type_criteria";
		public static final String FILTER_DATE_CRITERIA = "pref.view.filter.date_criteria";
		public static final String FILTER_DATE_START = "pref.view.filter.date_start";
		public static final String FILTER_DATE_END = "pref.view.filter.date_end";
		public static final String FILTER_DIRECTION_CRITERIA = "pref.view.filter.direction_criteria";
		
		public static final String HIDE_FREQUENTLY_CONTACTS = "elvefen.setting.hide.frequently.contacts";
		public static final String LITE_MORE_LOGS = "pref.lite.morelogs";
		public static final String WELCOME_VERSION = "pref.feature.welcomeversion";
		public static final String EVALUATION_COUNT = "pref.evaluation.count";
		public static final String LITE_SHOW_PRO_COUNT = "pref.lite.showpro.count";
		public static final String CHECK_VERSION_COUNT = "pref.feature.checkversioncount";
		public static final String VERSION_TYPE = "pref.feature.versiontype";
		
		public static final String BACKUP_LAST_TIME = "pref.backup.last.time";
		public static final String BACKUP_LAST_LOCATION = "pref.backup.last.location";
		public static final String BACKUP_LAST_FILE = "pref.backup.last.file";
		
		public static final String BACKUP_DEFAULT_STORAGE_TYPE = "pref.backup.default.storage.type";
		public static final String BACKUP_DEFAULT_STORAGE_PATH = "pref.backup.default.storage.path";
		public static final String BACKUP_GOOGLEDRIVE_ACCOUNT_NAME = "pref.backup.googledrive.accountname";
		public static final String BACKUP_DROPBOX_ACCOUNT_NAME = "pref.backup.dropbox.accountname";
		public static final String BACKUP_DROPBOX_ACESS_TOKEN = "pref.backup.dropbox.accesstoken";
		
		//auto clean
		public static final String AUTODELETE_RULES_KEY = "DeletionRules";
		public static final String AUTODELETE_ENABLED_DELETE = "elvefen.setting.rule.delete";
		public static final String AUTODELETE_KEEP_AUTODELETE = "elvefen.setting.rule.keeplogs";
		public static final String AUTODELETE_LAST_PROCESS_ID = "elvefen.setting.logmanager.last.id";
		
		//security
		public static final String SECURITY_PASSWORD = "elvefen.setting.security.password";
	}
	
	/**
	 * Integer codes for a version type; UNKNOWN is -1, outside the 0 and 1 of the two named types.
	 */
	public static final class VersionType {
		public static final int UNKNOWN = -1;
	    public static final int LITE = 0;
	    public static final int PRO = 1;
	}

	/**
	 * Integer codes for a grouping choice; NONE is 3, after the three real groupings.
	 */
	public static final class GroupBy {
	    public static final int DATE = 0;
	    public static final int CONTACT = 1;
	    public static final int DIRECTION = 2;
	    public static final int NONE = 3;
	}

	/**
	 * Integer codes for a sort choice, paired by field: each descending code is even and its
	 * ascending code is the next odd number, so duration uses 6 and 7.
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
	
	/**
	 * Looks the file up again on each call by the name in ProdConstants, with MODE_PRIVATE; the
	 * platform hands back one shared instance per name within a process, so all helpers see the
	 * same values.
	 */
	public static SharedPreferences getSharedPref() {
		Context context = AppContext.getAppContext();
		return context.getSharedPreferences(ProdConstants.PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defaultValue when the key is absent or the read throws; a key holding a string, for
	 * example, makes getInt throw ClassCastException, which is handled here and yields the
	 * default.
	 */
	public static int getIntPref(String key, int defaultValue) {
		int result = defaultValue;
		try {
			SharedPreferences prefs = getSharedPref();
			result = prefs.getInt(key, defaultValue);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	/**
	 * Returns true once the value is stored, or false if any step throws; the long, string and
	 * bool setters below follow the same pattern, and commit writes synchronously on the calling
	 * thread.
	 */
	public static boolean setIntPref(String key, int value) {
		boolean result = false;
		try {
			SharedPreferences prefs = getSharedPref();
			Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	public static long getLongPref(String key, long defaultValue) {
		long result = defaultValue;
		try {
			SharedPreferences prefs = getSharedPref();
			result = prefs.getLong(key, defaultValue);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	public static boolean setLongPref(String key, long value) {
		boolean result = false;
		try {
			SharedPreferences prefs = getSharedPref();
			Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}

	/**
	 * defaultValue may be null, as getSpeedDialNumber passes, so callers must allow a null result.
	 */
	public static String getStringPref(String key, String defaultValue) {
		String result = defaultValue;
		try {
			SharedPreferences prefs = getSharedPref();
			result = prefs.getString(key, defaultValue);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	public static boolean setStringPref(String key, String value) {
		boolean result = false;
		try {
			SharedPreferences prefs = getSharedPref();
			Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	public static boolean getBoolPref(String key, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			SharedPreferences prefs = getSharedPref();
			result = prefs.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	public static boolean setBoolPref(String key, boolean value) {
		boolean result = false;
		try {
			SharedPreferences prefs = getSharedPref();
			Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
		return result;
	}
	
	/**
	 * Deletes the key so later getters return their defaults again; errors are handled and
	 * otherwise ignored, as nothing is returned.
	 */
	public static void removePref(String key) {
		try {
			SharedPreferences prefs = getSharedPref();
			Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
	
	// speed dial
	public static String getSpeedDialNumber(int dialKey) {
		// No range check here: any dialKey is looked up, and null comes back when nothing is
		// stored for it or the read fails.
		return getStringPref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dialKey), null);
	}
	
	/**
	 * Only keys 2 through 9 are written; others are silently ignored. An empty or null number
	 * clears the entry, so setSpeedDialNumber(3, "") removes pref.speeddial.number.3 instead of
	 * saving an empty string.
	 */
	public static void setSpeedDialNumber(int dialKey, String number) {
		if (dialKey >= 2 && dialKey <= 9) {
			if (TextUtils.isEmpty(number)) {
				removePref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dialKey));
			} else {
				setStringPref(PrefKey.SPEED_DIAL_NUMBER + String.valueOf(dialKey), number);
			}
		}
	}
}
