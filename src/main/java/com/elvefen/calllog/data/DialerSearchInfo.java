/*
 * Pairs one matched number with its contact's name and photo id as a dialer search result.
 * MIN_SEARCH_NUMBER is the filter length machDialer needs before it matches by number.
 */
package com.elvefen.calllog.data;

public final class DialerSearchInfo {
	public static final int MIN_SEARCH_NUMBER = 3;
	
	public final ContactInfo.NumberInfo mNumberInfo;
	public final String mContactName;
	public final int mPhotoId;

	
	public DialerSearchInfo(ContactInfo.NumberInfo numberInfo, ContactInfo contactInfo) {
		mNumberInfo = numberInfo;
		mContactName = contactInfo.mContactName;
		mPhotoId = contactInfo.mPhotoId;
	}
}
