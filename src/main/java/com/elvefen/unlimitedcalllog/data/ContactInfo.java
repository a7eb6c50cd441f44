/*
 * Holds one contact: a primary number, any further numbers, display data, lowercase name tokens
 * and a keypad-digit copy of each token. The one-argument constructor stands for a number with no
 * saved contact and leaves the token arrays and the other numbers null. The full constructor
 * builds a saved contact, to which addNumber can then add more numbers. getKey gives the identity
 * used to match logs to contacts, hasNumber checks numbers through PhoneNumberUtils.compare, and
 * machDialer and machSearch filter by name tokens or number substrings. Two comparators order
 * contacts by name or by times contacted.
 */
package com.elvefen.unlimitedcalllog.data;

import android.annotation.SuppressLint;
import android.telephony.PhoneNumberUtils;

import com.elvefen.unlimitedcalllog.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Contact information
 * 
 */
public final class ContactInfo {

	// special data
	public static final int NO_CONTACT_ID = 0;
	public static final int NO_PHOTO_ID = 0;

	// readonly values
	public final int mPhotoId;
	public final int mContactId;
	public final String mContactName;
	public final char mSearchLetter;
	/**
	 * Unlike the final fields above, these two can be turned on later by addNumber, but nothing
	 * turns them back off.
	 */
	public boolean mIsStared;
	public boolean mHasPrimary;

	// values
	public int mTimesContacted = 0;

	// primary info
	public String mPrimaryNumber;

	// other numbers
	public ArrayList<String> mOtherNumbers;

	// dirty
	private boolean mDirty = false;

	// tokens
	private String[] mTokenContactName;
	/**
	 * Only the full constructor fills these arrays, and entry i of the dialer array is entry i of
	 * the name array spelled in keypad digits.
	 */
	private String[] mTokenDialerName;

	// --------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------
	public ContactInfo(String number) {
		// The number is kept exactly as given, with no separator stripping, unlike every other
		// path that stores a number.
		mPrimaryNumber = number;
		mContactId = NO_CONTACT_ID;
		mContactName = "";
		mPhotoId = NO_PHOTO_ID;
		mSearchLetter = 0;
	}

	@SuppressLint("DefaultLocale") 
	public ContactInfo(String number, int contactId, String contactName, int photoId, boolean isStared, boolean isPrimary, int timesContacted) {
		mPrimaryNumber = number != null ? PhoneNumberUtils.stripSeparators(number) : "";
		mContactId = contactId;
		mContactName = contactName == null ? "" : contactName;
		if (mContactName.length() > 0 && Character.isLetter(mContactName.charAt(0))) {
			// For example, "ann lee" gives 'A', while a name starting with a digit or symbol gets
			// 0.
			mSearchLetter = mContactName.toUpperCase().charAt(0);
		}
		else {
			mSearchLetter = 0;
		}
		mPhotoId = photoId;

		mIsStared = isStared;
		mHasPrimary = isPrimary;
		mTimesContacted = timesContacted;

		// get tokens
		mTokenContactName = mContactName.toLowerCase().split(" ");
		if (mTokenContactName != null) {
			// create dialer tokens
			mTokenDialerName = new String[mTokenContactName.length];
			// For example, "Ann Lee" gives the name tokens "ann" and "lee" and the dialer tokens
			// "266" and "533".
			for (int i = 0; i < mTokenContactName.length; i++) {
				mTokenDialerName[i] = PhoneNumberUtils.convertKeypadLettersToDigits(mTokenContactName[i]);
			}
		}
	}

	// --------------------------------------------------------------------------------
	// accessor 
	// --------------------------------------------------------------------------------
	public boolean isDirty() {
		// Once set, the flag stays true; nothing in this class clears it.
		return mDirty;
	}

	public void setDirty() {
		mDirty = true;
	}

	// --------------------------------------------------------------------------------
	// public methods
	// --------------------------------------------------------------------------------
	public final String getKey() {
		return getKey(mContactId, mPrimaryNumber);
	}

	/**
	 * A saved contact is keyed as "Id_" plus its id, so 42 gives "Id_42"; otherwise the phone
	 * number string itself is the key.
	 */
	public final static String getKey(long contactID, String phoneNumber) {
		return contactID != ContactInfo.NO_CONTACT_ID ? "Id_" + String.valueOf(contactID) : phoneNumber;
	}

	/**
	 * Creates the list on first use, so mOtherNumbers stays null until the first addNumber call.
	 */
	private void addOtherNumber(String otherNumber) {
		if (mOtherNumbers == null) {
			mOtherNumbers = new ArrayList<String>();
		}

		// add number
		mOtherNumbers.add(PhoneNumberUtils.stripSeparators(otherNumber));
	}

	/**
	 * A primary number, or any number while none is primary, replaces mPrimaryNumber and pushes
	 * the old one into the other numbers, with no duplicate check; the primary number itself
	 * leaves them. Separators are stripped from every number.
	 */
	public void addNumber(String number, boolean isStared, boolean isPrimary) {
		// validate
		if (number == null) {
			number = "";
		}
		number = PhoneNumberUtils.stripSeparators(number);

		// check if is stared
		if (isStared) {
			mIsStared = isStared;
		}

		// check if is primary
		if (isPrimary) {
			mHasPrimary = true;

			addOtherNumber(mPrimaryNumber);
			mPrimaryNumber = number;
		}
		else {
			// Example: with primary "111" and no primary flag yet, addNumber("222", false, false)
			// gives others ["111"] and primary "222"; then addNumber("333", false, true) gives
			// others ["111", "222"] and primary "333", and later non-primary numbers only join the
			// others.
			if (mHasPrimary) {
				// add in other
				addOtherNumber(number);
			}
			else {
				// no primary yet, so the new number takes the primary place
				addOtherNumber(mPrimaryNumber);
				mPrimaryNumber = number;
			}
		}

		if (mOtherNumbers != null) {
			mOtherNumbers.removeAll(Collections.singleton(mPrimaryNumber));
		}
	}

	public final boolean hasNumber(String number) {
		boolean result = false;

		// A null number never matches; otherwise the primary is tried first, then each other
		// number, stopping at the first hit.
		if (number != null) {
			// test primary
			if (PhoneNumberUtils.compare(AppContext.getAppContext(), mPrimaryNumber, number)) {
				result = true;
			}
			else if (mOtherNumbers != null) {
				// test the other numbers
				for (String tempNumber : mOtherNumbers) {
					if (PhoneNumberUtils.compare(AppContext.getAppContext(), tempNumber, number)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	public final boolean hasMultipleNumbers() {
		return (mOtherNumbers != null && mOtherNumbers.size() > 0);
	}

	// --- sorting and filters ---
	public boolean machDialer(String filter, ArrayList<String> matchNumbers) {
		// filter is expected in keypad digits and must not be null; matchNumbers is cleared and
		// receives each matching number, the primary at most once. For "Ann Lee" with primary
		// "555266", filter "26" matches the token "266" and adds the primary, while the number
		// test is skipped because the filter is shorter than 3.
		boolean matchFilter = false;

		// dialer filter from the contact name
		matchNumbers.clear();
		if (mTokenDialerName != null) {
			for (String token : mTokenDialerName) {
				if (token.startsWith(filter)) {
					matchNumbers.add(mPrimaryNumber);
					matchFilter = true;
					break;
				}
			}
		}

		// dialer filter from the phone numbers only for at least 3 characters
		if (filter.length() >= DialerSearchInfo.MIN_SEARCH_NUMBER) {
			// dialer filter from the phone numbers
			if (!matchFilter && mPrimaryNumber.contains(filter)) {
				// This is skipped when the name already matched, because the primary is already in
				// the list.
				matchNumbers.add(mPrimaryNumber);
				matchFilter = true;
			}

			if (mOtherNumbers != null) {
				// test filter
				for (String otherNumber : mOtherNumbers) {
					// Every other number is tested without stopping at the first hit, so each
					// matching one is reported.
					if (otherNumber.contains(filter)) {
						matchNumbers.add(otherNumber);
						matchFilter = true;
					}
				}
			}
		}

		return matchFilter;
	}

	public boolean machSearch(String filter) {
		// Name tokens are lowercase, so an uppercase filter can only match through the numbers;
		// unlike machDialer there is no minimum length, and an empty filter matches every contact.
		boolean matchFilter = false;

		// search by the contact name
		if (mTokenContactName != null) {
			for (String token : mTokenContactName) {
				if (token.startsWith(filter)) {
					matchFilter = true;
					break;
				}
			}
		}

		// search by the numbers
		if (!matchFilter && !mPrimaryNumber.contains(filter)) {
			if (mOtherNumbers != null) {
				// test filter
				for (String otherNumber : mOtherNumbers) {
					if (otherNumber.contains(filter)) {
						matchFilter = true;
						break;
					}
				}
			}
		}
		else {
			matchFilter = true;
		}

		return matchFilter;
	}

	// --------------------------------------------------------------------------------
	// comparator
	// --------------------------------------------------------------------------------
	public static class ContactInfoComparatorName implements Comparator<ContactInfo> {
		@Override
		public int compare(ContactInfo object1, ContactInfo object2) {
			// Ascending order by name, ignoring case.
			return object1.mContactName.compareToIgnoreCase(object2.mContactName);
		}
	}

	public static class ContactInfoComparatorFrequently implements Comparator<ContactInfo> {
		@Override
		public int compare(ContactInfo object1, ContactInfo object2) {
			// Descending order by mTimesContacted, so the most contacted come first; equal counts
			// give 0 and keep their order under Collections.sort, which is stable.
			int result = 0;
			if (object1.mTimesContacted > object2.mTimesContacted) {
				result = -1;
			}
			else if (object1.mTimesContacted == object2.mTimesContacted) {
				result = 0;
			}
			else {
				result = 1;
			}

			return result;
		}
	}
}
