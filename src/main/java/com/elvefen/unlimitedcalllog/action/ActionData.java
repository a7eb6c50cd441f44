/*
 * Immutable bundle of the log id, number and contact details an action works on, built from a log
 * entry, a contact or a bare number. The factories return null on null input, and fromNumber also
 * on an empty number. Entries not tied to a log carry LogInfo.NO_LOG_ID.
 */
package com.elvefen.unlimitedcalllog.action;

import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.ContactManager;

public final class ActionData {
	public final int mLogId;
	public final String mNumber;
	public final int mContactId;
	public final String mContactName;
	public final boolean mContactFavorite;

	public ActionData(int logId, String number, int contactId,
			String contactName, boolean contactFavorite) {
		mLogId = logId;
		// A null number becomes "", so mNumber is never null; the contact name is kept as given
		// and may be null.
		mNumber = (number == null) ? "" : number;
		mContactId = contactId;
		mContactName = contactName;
		mContactFavorite = contactFavorite;
	}

	public static ActionData fromLogInfo(LogInfo logInfo) {
		return logInfo == null ? null : new ActionData(logInfo.mId,
				logInfo.mNumber, logInfo.getContactInfo().mContactId,
				logInfo.getPrimaryName(), logInfo.getContactInfo().mIsStared);
	}

	public static ActionData fromContactInfo(ContactInfo contactInfo) {
		// Takes the contact's primary number as the action's number.
		return contactInfo == null ? null : new ActionData(LogInfo.NO_LOG_ID,
				contactInfo.mPrimaryNumber, contactInfo.mContactId,
				contactInfo.mContactName, contactInfo.mIsStared);
	}

	public static ActionData fromNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		} else {
			// The result is dereferenced without a check, so getContactInfo must return an object
			// even for a number with no contact.
			ContactInfo contactInfo = ContactManager.instance()
					.getContactInfo(number);
			return new ActionData(LogInfo.NO_LOG_ID, number, contactInfo.mContactId,
					contactInfo.mContactName, contactInfo.mIsStared);
		}
	}
}
