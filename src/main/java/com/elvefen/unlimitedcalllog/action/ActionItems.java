/*
 * Maps integer action ids to display titles and icon drawables taken from the app resources. The
 * three lookups cover different sets of ids. getName knows every id, while getName2Lines and
 * getImageResId handle the same seven. An id a lookup does not handle yields an empty string or 0.
 */
package com.elvefen.unlimitedcalllog.action;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;

public final class ActionItems {
	public static final int UNKNOWN = 0;
	public static final int CALL = 1;
	public static final int SMS = 2;
	public static final int DIAL = 10;
	public static final int VIEW_CONTACT = 11;
	public static final int ADD_CONTACT = 12;
	public static final int COPY_NUMBER = 13;
	public static final int DELETE_LOG = 14;
	public static final int DELETE_ALLLOG = 15;
	public static final int EXPORT_CONTACTLOG = 16;
	public static final int ADD_FAVORITE = 20;
	public static final int REMOVE_FAVORITE = 21;
	public static final int REPLACE_SPEEDDIAL = 30;
	public static final int REMOVE_SPEEDDIAL = 31;
	public static final int VIEW_CONTACT_LOG = 40;
	public static final int SHARE_CONTACT_MESSAGE = 41;

	public static final String getName(int actionId) {
		return getName(actionId, null);
	}

	public static final String getName(int actionId, String extraData) {
		// UNKNOWN and any id without a case leave this empty string.
		String s = "";

		switch (actionId) {
		case UNKNOWN:
			s = "";
			break;

		case CALL:
			// For CALL and SMS the extra data follows the title after one space, e.g. the call
			// title, a space, then 555 1234.
			s = AppContext.getResString(R.string.action_call_title) + " "
					+ extraData;
			break;

		case SMS:
			s = AppContext.getResString(R.string.action_message_title) + " "
					+ extraData;
			break;

		case DIAL:
			s = AppContext.getResString(R.string.action_dial_title);
			break;

		case VIEW_CONTACT:
			s = AppContext.getResString(R.string.action_viewcontact_title);
			break;

		case ADD_CONTACT:
			s = AppContext.getResString(R.string.action_addcontact_title);
			break;

		case COPY_NUMBER:
			s = AppContext.getResString(R.string.action_copynumber_title);
			break;

		case DELETE_LOG:
			s = AppContext.getResString(R.string.action_deletelog_title);
			break;

		case DELETE_ALLLOG:
			s = AppContext.getResString(R.string.action_deletealllogs_title);
			break;

		case EXPORT_CONTACTLOG:
			s = AppContext.getResString(R.string.action_exportlogs_title);
			break;

		case ADD_FAVORITE:
			s = AppContext.getResString(R.string.action_addfavorite_title);
			break;

		case REMOVE_FAVORITE:
			s = AppContext.getResString(R.string.action_removefavorite_title);
			break;

		case REPLACE_SPEEDDIAL:
			s = AppContext.getResString(R.string.action_replacespeeddial_title);
			break;

		case REMOVE_SPEEDDIAL:
			s = AppContext.getResString(R.string.action_removespeeddial_title);
			break;

		case VIEW_CONTACT_LOG:
			s = AppContext.getResString(R.string.action_viewcontactlog_title);
			break;

		case SHARE_CONTACT_MESSAGE:
			s = AppContext
					.getResString(R.string.action_sharecontactmessage_title);
			break;
		}

		return s;
	}

	/**
	 * Unlike getName, no separator is added before the extra data for CALL and SMS. DIAL,
	 * DELETE_LOG, the favorite, speed dial and contact-log ids fall through and return "".
	 */
	public static final String getName2Lines(int actionId, String extraData) {
		String s = "";

		switch (actionId) {
		case CALL:
			s = AppContext.getResString(R.string.action_call_2title)
					+ extraData;
			break;

		case SMS:
			s = AppContext.getResString(R.string.action_message_2title)
					+ extraData;
			break;

		case VIEW_CONTACT:
			s = AppContext.getResString(R.string.action_viewcontact_2title);
			break;

		case ADD_CONTACT:
			s = AppContext.getResString(R.string.action_addcontact_2title);
			break;

		case COPY_NUMBER:
			s = AppContext.getResString(R.string.action_copynumber_2title);
			break;

		case DELETE_ALLLOG:
			s = AppContext.getResString(R.string.action_deletealllogs_2title);
			break;

		case EXPORT_CONTACTLOG:
			s = AppContext.getResString(R.string.action_exportlogs_2title);
			break;
		}

		return s;
	}

	/**
	 * Returns 0 for ids without an icon. Only CALL, SMS, VIEW_CONTACT, ADD_CONTACT, COPY_NUMBER,
	 * DELETE_ALLLOG and EXPORT_CONTACTLOG have one, the same seven that getName2Lines handles.
	 */
	public static final int getImageResId(int actionId) {
		int imageResId = 0;
		switch (actionId) {
		case CALL:
			imageResId = R.drawable.ic_call;
			break;

		case SMS:
			imageResId = R.drawable.ic_message;
			break;

		case VIEW_CONTACT:
		// Viewing and adding a contact share one icon.
		case ADD_CONTACT:
			imageResId = R.drawable.ic_contact;
			break;

		case COPY_NUMBER:
			imageResId = R.drawable.ic_copy;
			break;

		case DELETE_ALLLOG:
			imageResId = R.drawable.ic_delete;
			break;

		case EXPORT_CONTACTLOG:
			imageResId = R.drawable.ic_export;
			break;
		}
		return imageResId;
	}
}
