/*
 * Holds one contact, or a bare number, with a primary number and an optional list of other
 * numbers. The full constructor also computes lowercase name tokens and their keypad-digit forms
 * once. addNumber merges further rows for the same contact, using PhoneNumberUtils.compare to test
 * whether two numbers are the same. The match methods test dialer and text filters against the
 * name tokens and then the numbers. getKey gives an identity string, and the comparators sort by
 * name or by contact count, highest first.
 */
package com.elvefen.calllog.data;

import android.annotation.SuppressLint;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.T9Util;

import java.util.ArrayList;
import java.util.Comparator;

public final class ContactInfo {
	public static final int NO_PHOTO_ID = 0;
	public static final int NO_RAWCONTACT_ID = -1;
	public static final int NO_CONTACT_ID = 0;
	
	/**
	 * Read by ContactInfoComparatorFrequently.
	 */
	public int mTimesContacted = 0;
	/**
	 * Nothing in this class clears this flag once it is set.
	 */
	private boolean mDirty = false;
	
	public NumberInfo mPrimaryNumber;
	public ArrayList<NumberInfo> mOtherNumbers;
	
	/**
	 * mTokenContactName and mTokenDialerName are parallel arrays, so index i holds the same word
	 * as text and as keypad digits.
	 */
	private String[] mTokenContactName;
	private String[] mTokenDialerName;

	
	public final int mContactId;
	public final String mContactName;
	public final int mPhotoId;
	public final int mRawContactId;
	
	/**
	 * Holds 0 when the name is empty or does not start with a letter.
	 */
	public final char mSearchLetter;
	
	public boolean mIsStared;	
	protected boolean mHasPrimary;
	
	/**
	 * Both token arrays stay null here, so the match methods skip name matching and only compare
	 * numbers. mHasPrimary stays false.
	 */
	public ContactInfo(String number) {
		mPrimaryNumber = new NumberInfo(number, NumberInfo.NO_PHONE_TYPE);
		mContactId = NO_CONTACT_ID;
		mContactName = "";
		mPhotoId = NO_PHOTO_ID;
		mRawContactId = NO_RAWCONTACT_ID;
		mSearchLetter = 0;
	}
	
	@SuppressLint("DefaultLocale")
	public ContactInfo(String number, int contactId, String contactName, int photoId, int rawContactId, int phoneType, boolean isStared, boolean isPrimary, int timesContacted) {		
		mPrimaryNumber = new NumberInfo(number, phoneType);		
		mContactId = contactId;
		mContactName = contactName == null ? "" : contactName;
		
		// For example, "anna b" gives 'A', while "1st floor" gives 0.
		if (mContactName.length() > 0  && Character.isLetter(mContactName.charAt(0))) {
			mSearchLetter = mContactName.toUpperCase().charAt(0);
		} else {
			mSearchLetter = 0;
		}
		
		mPhotoId = photoId;
		mRawContactId = rawContactId;		
		
		mIsStared = isStared;
		mHasPrimary = isPrimary;
		
		mTimesContacted = timesContacted;
		
		// Splits on single spaces, so "ann  lee" yields "ann", "" and "lee". The empty token can
		// only match an empty filter.
		mTokenContactName = mContactName.toLowerCase().split(" ");
		
		if (mTokenContactName != null) {
			mTokenDialerName = new String[mTokenContactName.length];
			for (int i = 0; i < mTokenContactName.length; i++) {
				mTokenDialerName[i] = T9Util.convertKeypadLettersToDigits(mTokenContactName[i]);
			}
		}
	}
	
	public boolean isDirty() {
		return mDirty;
	}
	
	public void setDirty() {
		mDirty = true;
	}
	
	/**
	 * Uses the current primary number, so for a contact without an id the key changes if addNumber
	 * replaces the primary.
	 */
	public final String getKey() {
		return getKey(mContactId, mPrimaryNumber.mNumber);
	}

	/**
	 * Contact id 42 gives "Id_42". With NO_CONTACT_ID the number itself is the key.
	 */
	public static String getKey(long contactId, String number) {
		if (contactId != NO_CONTACT_ID)
			return "Id_" + String.valueOf(contactId);
		return number;
	}
	
	/**
	 * Creates the list on first use, so mOtherNumbers stays null for single-number contacts.
	 */
	private void addOtherNumber(NumberInfo numberInfo) {
		if (mOtherNumbers == null) {
			mOtherNumbers = new ArrayList<ContactInfo.NumberInfo>();
		}
		mOtherNumbers.add(numberInfo);
	}
	
	/**
	 * Separators are stripped first. A primary number replaces a differing current primary, and
	 * the old one moves to mOtherNumbers. Until a primary is seen, each differing number also
	 * replaces the primary, so the latest one wins. After that, new numbers go to mOtherNumbers
	 * only if hasNumber finds no match. The primary number is never kept in mOtherNumbers too.
	 */
	public void addNumber(String number, int phoneType, boolean isStared, boolean isPrimary) {
		if (number == null)
			number = "";
		
		number = PhoneNumberUtils.stripSeparators(number);
		
		// The starred flag is only ever raised here, so a later unstarred row cannot clear it.
		if (isStared) {
			mIsStared = isStared;
		}
		
		if (isPrimary) {		
			mHasPrimary = true;
			
			if (!PhoneNumberUtils.compare(AppContext.getAppContext(), mPrimaryNumber.mNumber, number)) {				
				addOtherNumber(mPrimaryNumber);				
				mPrimaryNumber = new NumberInfo(number, phoneType);
			}
			
		} else {
			
			if (mHasPrimary) {
				// Primary already set
				if (!hasNumber(number)) {
					addOtherNumber(new NumberInfo(number, phoneType));
				}
				
			} else {
				
				if (!PhoneNumberUtils.compare(AppContext.getAppContext(), mPrimaryNumber.mNumber, number)) {
					addOtherNumber(mPrimaryNumber);
					mPrimaryNumber = new NumberInfo(number, phoneType);
				}
			}
			
		}
		
		// Walks backwards so each removal does not shift entries still to be checked. With three
		// entries, i goes 2, 1, 0.
		for (int i = (mOtherNumbers == null ? 0 : mOtherNumbers.size()) - 1; i >= 0; --i) {
			if (PhoneNumberUtils.compare(AppContext.getAppContext(), mOtherNumbers.get(i).mNumber, mPrimaryNumber.mNumber)) {
				mOtherNumbers.remove(i);
			}
		}
	}
	 	
	/**
	 * A null number returns false. Matching uses PhoneNumberUtils.compare, not plain string
	 * equality.
	 */
	public final boolean hasNumber(String number) {
		boolean bRet = false;
		
		if (number != null) {			
			if (PhoneNumberUtils.compare(AppContext.getAppContext(), mPrimaryNumber.mNumber, number)) {
				bRet = true;
			} else if (mOtherNumbers != null) {
				for (NumberInfo nr: mOtherNumbers) {
					if (PhoneNumberUtils.compare(AppContext.getAppContext(), nr.mNumber, number)) {
						bRet = true;
						break;
					}
				}			
			}
		}

		return bRet;
	}
	
	public final boolean hasMultipleNumbers() {
		boolean bRet = false;

		if (mOtherNumbers != null) {
			bRet = mOtherNumbers.size() > 0;
		}
		
		return bRet;
	}
	
	/**
	 * A null or empty number gives NO_PHONE_TYPE, and the first match wins, checking the primary
	 * number first.
	 */
	public final int getNumberType(String number) {
		int phoneType = NumberInfo.NO_PHONE_TYPE;

		if (!TextUtils.isEmpty(number)) {
			if (PhoneNumberUtils.compare(AppContext.getAppContext(), mPrimaryNumber.mNumber, number)) {
				phoneType = mPrimaryNumber.mType;
			} else if (mOtherNumbers != null) {
				for (NumberInfo nr: mOtherNumbers) {
					if (PhoneNumberUtils.compare(AppContext.getAppContext(), nr.mNumber, number)) {
						phoneType = nr.mType;
						break;
					}
				}			
			}
		}

		return phoneType;
	}
	
	/**
	 * Clears the caller's list first, then fills it with the matching numbers. If any keypad name
	 * token starts with the filter, every number is added. Otherwise, a filter of at least
	 * MIN_SEARCH_NUMBER (3) characters adds each number that contains it. For example, filter "12"
	 * without a name match returns false even if a number contains 12.
	 */
	public boolean machDialer(String filter, ArrayList<NumberInfo> dialerNumbers) {
		boolean dialerMatch = false;
		
		dialerNumbers.clear();
		
		// Dialer name
		if (mTokenDialerName != null) {
			for (String token : mTokenDialerName) {
				if (token.startsWith(filter)) {
					dialerMatch = true;
					dialerNumbers.add(mPrimaryNumber);
					
					if (mOtherNumbers != null) {
						for (NumberInfo nr: mOtherNumbers) {
							dialerNumbers.add(nr);
						}	
					}					
					
					break;
				}
			}
		}
		
		// Dialer number
		if (filter.length() >= DialerSearchInfo.MIN_SEARCH_NUMBER && !dialerMatch) {	
			if (mPrimaryNumber.mNumber.contains(filter)) {
				dialerMatch = true;
				dialerNumbers.add(mPrimaryNumber);
			}
			
			if (mOtherNumbers != null) {
				for (NumberInfo nr: mOtherNumbers) {
					if (nr.mNumber.contains(filter)) {
						dialerMatch = true;
						dialerNumbers.add(nr);		
					}
				}	
			}
		}
		
		return dialerMatch;
	}
	
	/**
	 * Name tokens are lowercase, so only a lowercase filter can match them. Numbers are checked by
	 * substring, with no minimum length.
	 */
	public boolean machSearch(String filter) {
		boolean bRet = false;
		
		if (mTokenContactName != null) {
			for (String token : mTokenContactName) {			
				if (token.startsWith(filter)) {
					bRet = true;		
					break;
				}
			}
		}
		
		
		
		if (!bRet) {
			if (mPrimaryNumber.mNumber.contains(filter)) {
				bRet = true;		
			}
			
			if (!bRet) {
				if (mOtherNumbers != null) {
					for (NumberInfo nr: mOtherNumbers) {
						if (nr.mNumber.contains(filter)) {
							bRet = true;
							break;
						}
					}			
				}
			}
		}
		
		return bRet;
	}
	
	public static class NumberInfo {		
		public static final int NO_PHONE_TYPE = -1;
		
		public String mNumber;
		public int mType;
		
		public NumberInfo(String number, int type) {
			// Separators are stripped, so "555-1234" is stored as "5551234". A null number becomes
			// "".
			mNumber = number != null ? PhoneNumberUtils.stripSeparators(number) : "";
			mType = type;
		}
		
		/**
		 * Falls back to the custom-type string when the type is NO_PHONE_TYPE, when the platform
		 * label is empty, or when the lookup throws.
		 */
		public final String getTypeLabel() {
			String typeLabel = AppContext.getResString(R.string.phone_type_custom);

			try {
				if (mType != NO_PHONE_TYPE) {
					CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(AppContext.getAppResources(), mType, typeLabel);
					if (!TextUtils.isEmpty(label)) {
						typeLabel = label.toString();
					}
				}
			} catch(Exception ex) {
				ExceptionHandling.handleException(ex);
			}
			
			return typeLabel;
		}
	}
	
	public static class ContactInfoComparatorName implements Comparator<ContactInfo> {
        @Override
        public int compare(ContactInfo c1, ContactInfo c2) {  
        	// Case-insensitive, so "anna" and "Anna" compare equal.
        	return c1.mContactName.compareToIgnoreCase(c2.mContactName);            
        }
    }
	
	public static class ContactInfoComparatorFrequently implements Comparator<ContactInfo> {		
		@Override
		public int compare(ContactInfo c1, ContactInfo c2) {  
			// Sorts in descending order: 10 against 3 gives -1, so the contact with 10 comes
			// first.
			return c1.mTimesContacted > c2.mTimesContacted ? -1 : c1.mTimesContacted == c2.mTimesContacted ? 0 : 1;            
		}
	}
}
