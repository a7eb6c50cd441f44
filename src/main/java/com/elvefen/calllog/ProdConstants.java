/*
 * Fixed values shared across the app: backup folder and file names, integer counts, a boolean
 * flag, app key and secret strings, and the preferences file name that AppPrefereces.getSharedPref
 * opens.
 */
package com.elvefen.calllog;

public final class ProdConstants {
	public final static String BACKUP_FOLDER = "UnlimitedCallLog/";
	public final static String BACKUP_XMLFILE = "CallLogBackup.xml";
	public final static String BACKUP_XMLFILE_ALTERNATIVE = "UnlimitedCallLogBackup.xml";
	
	public final static int CHECK_INAPP_COUNT = 30;
	public final static int PHONE_LOG_COUNT = 500;
	public final static int EXTRA_LOG_COUNT = 50;

	public final static boolean IS_MONITOR = false;
	
	public final static String DB_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public final static String DB_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	public final static String PREF_FILE_NAME = "elvefen.unlimitedcalllog.pref";
	public final static String SHOW_NUMBER = "#8888";
}
