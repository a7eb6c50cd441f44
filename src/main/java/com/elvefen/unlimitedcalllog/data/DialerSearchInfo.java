package com.elvefen.unlimitedcalllog.data;

/**
 * Contact information for search dialing
 * 
 */
public final class DialerSearchInfo {

	// minimum filter length for searching in the numbers
	public static final int MIN_SEARCH_NUMBER = 3;

	// search number
	public final String mNumber;

	// contact info attributes
	public final String mContactName;
	public final int mPhotoId;

	// constructor
	public DialerSearchInfo(String number, ContactInfo contact) {
		// The contact must not be null; its name and photo id are copied once here.
		mNumber = number;
		mContactName = contact.mContactName;
		mPhotoId = contact.mPhotoId;
	}
}
