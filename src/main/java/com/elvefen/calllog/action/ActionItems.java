/*
 * Defines integer ids for user actions, grouped by tens, and maps an id to a localized label
 * through AppContext.getResString or to a drawable resource id. No switch here has a default
 * branch, so an id a method does not list gets an empty string or 0 instead of an error. Labels
 * can only be built once AppContext can serve string resources.
 */
package com.elvefen.calllog.action;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;

public final class ActionItems {
	/**
	 * No lookup lists 0, so this id yields an empty label and icon 0.
	 */
	public static final int UNKNOWN = 0;
	public static final int CALL = 1;
	public static final int SMS = 2;
	
	public static final int DIAL = 10;
	public static final int VIEW_CONTACT = 11;
	
	public static final int ADD_CONTACT = 12;
	public static final int COPY_NUMBER = 13;
	public static final int DELETE_LOG = 14;  //delete single log
	public static final int DELETE_ALLLOG = 15; //delete all logs
	public static final int EXPORT_CONTACTLOG = 16;
	
	public static final int ADD_FAVORITE = 20;  //add fav
	public static final int REMOVE_FAVORITE = 21; //remove fav
	
	public static final int REPLACE_SPEEDDIAL = 30; //replace speed dial
	public static final int REMOVE_SPEEDDIAL = 31;
	
	public static final int VIEW_CONTACT_LOG = 40;
	public static final int SHARE_CONTACT_MESSAGE = 41;

	public static final int BACKUP_RESTORE = 50;
	public static final int BACKUP_REMOVE = 51;
	public static final int BACKUP_EXPORT = 52;

	public static final int ADD_AUTODELETE = 60;
	public static final int INSERT_FAKECALL = 61;
	public static final int INSERT_FAKESMS = 62;
	
	public static final int AUTODELETED_DELETE_LOG = 70; 	//delete single log
	public static final int AUTODELETED_DELETE_ALLLOG = 71;  //delete all logs
	
	/**
	 * CALL and SMS append a space and then data to their title; every other listed id ignores
	 * data. DELETE_LOG and AUTODELETED_DELETE_LOG share one label, as do the two delete-all ids.
	 */
	public static String getName(int actionId, String data) {
		String name = "";
		switch (actionId) {
			case CALL:
				name = AppContext.getResString(R.string.action_call_title) + " " + data;
				break;
			case SMS:
				name = AppContext.getResString(R.string.action_message_title) + " " + data;
				break;
			case DIAL:
				name = AppContext.getResString(R.string.action_dial_title);
				break;
			case VIEW_CONTACT:
				name = AppContext.getResString(R.string.action_viewcontact_title);
				break;
			case ADD_CONTACT:
				name = AppContext.getResString(R.string.action_addcontact_title);
				break;
			case COPY_NUMBER:
				name = AppContext.getResString(R.string.action_copynumber_title);
				break;
			case DELETE_LOG:
			case AUTODELETED_DELETE_LOG:
				name = AppContext.getResString(R.string.action_deletelog_title);
				break;
			case DELETE_ALLLOG:
			case AUTODELETED_DELETE_ALLLOG:
				name = AppContext.getResString(R.string.action_deletealllogs_title);
				break;
			case EXPORT_CONTACTLOG:
				name = AppContext.getResString(R.string.action_exportlogs_title);
				break;
			case VIEW_CONTACT_LOG:
				name = AppContext.getResString(R.string.action_viewcontactlog_title);
				break;	
			case SHARE_CONTACT_MESSAGE:
				name = AppContext.getResString(R.string.action_sharecontactmessage_title);
				break;	
			case ADD_FAVORITE:
				name = AppContext.getResString(R.string.action_addfavorite_title);
				break;	
			case REMOVE_FAVORITE:
				name = AppContext.getResString(R.string.action_removefavorite_title);
				break;	
			case ADD_AUTODELETE:
				name = AppContext.getResString(R.string.action_addautodelete_title);
				break;	
			case INSERT_FAKECALL:
				name = AppContext.getResString(R.string.action_insertfakecall_title);
				break;	
			case INSERT_FAKESMS:
				name = AppContext.getResString(R.string.action_insertfakesms_title);
				break;	
			case REPLACE_SPEEDDIAL:
				name = AppContext.getResString(R.string.action_replacespeeddial_title);
				break;	
			case REMOVE_SPEEDDIAL:
				name = AppContext.getResString(R.string.action_removespeeddial_title);
				break;	
			case BACKUP_RESTORE:
				name = AppContext.getResString(R.string.action_backup_restore);
				break;	
			case BACKUP_REMOVE:
				name = AppContext.getResString(R.string.action_backup_remove);
				break;	
			case BACKUP_EXPORT:
				name = AppContext.getResString(R.string.action_backup_export);
				break;	
		}
		return name;
	}

	/**
	 * Covers fewer ids than getName: DIAL, DELETE_LOG, the favorite, speed dial and backup ids all
	 * return an empty string. For CALL and SMS, data is appended directly with no space, so any
	 * separator has to come from the string resource.
	 */
	public static String getName2Lines(int actionId, String data) {
		String name = "";
		switch (actionId) {
			case CALL:
				name = AppContext.getResString(R.string.action_call_2title) + data;
				break;
			case SMS:
				name = AppContext.getResString(R.string.action_message_2title) + data;
				break;
			case VIEW_CONTACT:
				name = AppContext.getResString(R.string.action_viewcontact_2title);
				break;
			case ADD_CONTACT:
				name = AppContext.getResString(R.string.action_addcontact_2title);
				break;
			case COPY_NUMBER:
				name = AppContext.getResString(R.string.action_copynumber_2title);
				break;
			case DELETE_ALLLOG:
			case AUTODELETED_DELETE_ALLLOG:
				name = AppContext.getResString(R.string.action_deletealllogs_2title);
				break;
			case EXPORT_CONTACTLOG:
				name = AppContext.getResString(R.string.action_exportlogs_2title);
				break;
			case ADD_AUTODELETE:
				name = AppContext.getResString(R.string.action_addautodelete_2title);
				break;	
			case INSERT_FAKECALL:
				name = AppContext.getResString(R.string.action_insertfakecall_2title);
				break;	
		}
		return name;
	}
	
	/**
	 * Passes null for data; Java string concatenation turns that into the text null, so CALL and
	 * SMS labels from this form end in that word.
	 */
	public static String getName(int actionId) {
		return getName(actionId, null);
	}
	
		/**
		 * Returns a drawable resource id for the ids listed below and 0 for all others, including
		 * DIAL and the single-log delete ids; 0 is never a valid resource id, so a caller can test
		 * for it before showing an icon.
		 */
		public static int getImageResId(int actionId) {
			int imageId = 0;
			switch (actionId) {
				case CALL:
					imageId = R.drawable.ic_call;
					break;
				case SMS:
					imageId = R.drawable.ic_message;
					break;
				case VIEW_CONTACT:
				case ADD_CONTACT:
					imageId = R.drawable.ic_contact;
					break;
				case COPY_NUMBER:
					imageId = R.drawable.ic_copy;
					break;
				case DELETE_ALLLOG:
				case AUTODELETED_DELETE_ALLLOG:
					imageId = R.drawable.ic_delete;
					break;
				case EXPORT_CONTACTLOG:
					imageId = R.drawable.ic_export;
					break;
				case ADD_AUTODELETE:
					imageId = R.drawable.ic_autodelete;
					break;	
				case INSERT_FAKECALL:
					imageId = R.drawable.ic_fakecall;
					break;	
			}
			return imageId;
		}	
}
