/*
 * Gathers, for one phone number, its contact, the call and message logs that belong to it sorted
 * newest first, and counters over those logs. A caller sets the number with setData, and
 * optionally the date bounds and the per-contact switch, then calls refresh. refresh looks the
 * contact up in ContactManager and walks every log from LogManager once. The list and the
 * Statistics object are cleared and refilled in place, so each later refresh overwrites results
 * the getters have already handed out. getContactName falls back to the raw number when no named
 * contact is found.
 */
package com.elvefen.unlimitedcalllog.data;

import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.GUIWrapperUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class ContactDetailsInfo {

	// number
	private String mNumber = "";

	// contact
	private ContactInfo mContactInfo = new ContactInfo("");

	// calls
	private ArrayList<LogInfo> mCallLogs = new ArrayList<LogInfo>();

	// statistics
	private Statistics mStatistics = new Statistics();

	// statistics options
	private boolean mStatisticsForContact = true;
	/**
	 * Date bounds are in the same unit as LogInfo.mDate, and a value of 0 leaves that side of the
	 * interval open.
	 */
	private long mStatisticsEndDate = 0;
	private long mStatisticsStartDate = 0;

	// --------------------------------------------------------------------------------
	// public accessors
	// --------------------------------------------------------------------------------
	public final void setData(String number) {
		// Only stores the number; no contact or log is looked up until refresh runs.
		mNumber = number;
	}

	public final String getNumber() {
		return mNumber;
	}

	public final ContactInfo getContactInfo() {
		return mContactInfo;
	}

	/**
	 * Returns the live list that refresh clears and refills, not a copy.
	 */
	public final ArrayList<LogInfo> getCallLogs() {
		return mCallLogs;
	}

	public final int getCallLogsSize() {
		return mCallLogs.size();
	}

	public final Statistics getStatistics() {
		return mStatistics;
	}

	/**
	 * Takes effect at the next refresh, where it decides whether other contacts' logs count toward
	 * the totals.
	 */
	public final void setStatisticsForContact(boolean forContact) {
		mStatisticsForContact = forContact;
	}

	public final boolean getStatisticsForContact() {
		return mStatisticsForContact;
	}

	public final void setStatisticsDate(long start, long end) {
		mStatisticsStartDate = start;
		mStatisticsEndDate = end;
	}

	public final long getStatisticsStartDate() {
		return mStatisticsStartDate;
	}

	public final long getStatisticsEndDate() {
		return mStatisticsEndDate;
	}

	// --------------------------------------------------------------------------------
	// information helpers
	// --------------------------------------------------------------------------------
	public final void refresh() {
		// set contact
		mContactInfo = ContactManager.instance().getContactInfo(mNumber);

		// The key is "Id_" plus the contact id for a saved contact, else the primary number, and
		// each log's contact key is compared with it ignoring case.
		String key = mContactInfo.getKey();

		// Both are reset in place so a repeated refresh starts from an empty list and zero
		// counters.
		mCallLogs.clear();
		mStatistics.clear();
		// filter logs and calculate statistics
		Collection<LogInfo> callLogs = LogManager.instance().getLogs();
		for (LogInfo log : callLogs) {
			// test date interval
			if ((mStatisticsStartDate != 0 && mStatisticsStartDate > log.mDate) || (mStatisticsEndDate != 0 && mStatisticsEndDate < log.mDate)) {
				// Both bounds are inclusive and a 0 bound is open: with start 100 and end 0, a log
				// dated 50 is skipped and one dated 200 is kept.
				continue;
			}

			// statistics for the logs of other contacts
			// direction values: 0 incoming, 1 outgoing, 3 rejected, others missed
			if (!log.getContactInfo().getKey().equalsIgnoreCase(key) && mStatisticsForContact) {
				// With the switch on, another contact's log, whatever its type, only raises one of
				// the four totals; it is not listed and adds no phone, message or duration figure.
				// With the switch off this branch is never taken, so every log in the interval is
				// listed and counted in detail.
				switch (log.mDirection) {
					case LogInfo.LogDirection.INCOMING:
						mStatistics.mTotalIncoming++;
						break;
					case LogInfo.LogDirection.OUTGOING:
						mStatistics.mTotalOutgoing++;
						break;
					case LogInfo.LogDirection.REJECTED:
						mStatistics.mTotalRejected++;
						break;
					default:
						mStatistics.mTotalMissed++;
						break;
				}
			}
			else {
				// add log at the list
				mCallLogs.add(log);

				// statistics phones
				if (LogInfo.LogType.isPhoneType(log.mType)) {
					// Each phone log counts once in its direction's total and in its phone
					// counter, and only incoming and outgoing logs add their duration.
					switch (log.mDirection) {
						case LogInfo.LogDirection.INCOMING:
							mStatistics.mTotalIncoming++;
							mStatistics.mNumberPhonesIncoming++;
							mStatistics.mDurationPhonesIncoming += log.mDuration;

							// longer incoming call
							if (log.mDuration > mStatistics.mLongerIncomingDurationTime) {
								// The strict greater-than keeps the first log met in LogManager's
								// order among equal longest durations, and the name stays empty
								// while every duration is 0.
								mStatistics.mLongerIncomingDurationTime = log.mDuration;
								mStatistics.mLongerIncomingDurationName = GUIWrapperUtil.getContactName(log);
								mStatistics.mLongerIncomingDurationDate = log.mDate;
							}
							break;
						case LogInfo.LogDirection.OUTGOING:
							mStatistics.mTotalOutgoing++;
							mStatistics.mNumberPhonesOutgoing++;
							mStatistics.mDurationPhonesOutgoing += log.mDuration;

							// longer outgoing call
							if (log.mDuration > mStatistics.mLongerOutgoingDurationTime) {
								mStatistics.mLongerOutgoingDurationTime = log.mDuration;
								mStatistics.mLongerOutgoingDurationName = GUIWrapperUtil.getContactName(log);
								mStatistics.mLongerOutgoingDurationDate = log.mDate;
							}
							break;
						case LogInfo.LogDirection.REJECTED:
							mStatistics.mNumberPhonesRejected++;
							mStatistics.mTotalRejected++;
							break;
						default:
							mStatistics.mNumberPhonesMissed++;
							mStatistics.mTotalMissed++;
							break;
					}
				}

				// statistics messages
				if (LogInfo.LogType.isMessageType(log.mType)) {
					// Only incoming and outgoing messages are counted; a message log with another
					// direction is still listed but changes no counter.
					switch (log.mDirection) {
						case LogInfo.LogDirection.INCOMING:
							mStatistics.mTotalIncoming++;
							mStatistics.mNumberMessagesIncoming++;
							break;
						case LogInfo.LogDirection.OUTGOING:
							mStatistics.mTotalOutgoing++;
							mStatistics.mNumberMessagesOutgoing++;
							break;
					}

				}
			}
		}

		// sort calls
		Collections.sort(mCallLogs, new LogInfo.LogInfoComparator(AppPrefereces.SortBy.DATE_DESC, false));

		// calculate statistics
		// phones
		mStatistics.mNumberPhones = mStatistics.mNumberPhonesIncoming + mStatistics.mNumberPhonesOutgoing + mStatistics.mNumberPhonesMissed + mStatistics.mNumberPhonesRejected;
		// The sums are derived once after the loop: for example, 2 incoming, 1 outgoing, 3 missed
		// and 0 rejected phone logs give mNumberPhones 6, and the duration total adds only the
		// incoming and outgoing durations.
		mStatistics.mDurationPhones = mStatistics.mDurationPhonesIncoming + mStatistics.mDurationPhonesOutgoing;

		// messages
		mStatistics.mNumberMessages = mStatistics.mNumberMessagesIncoming + mStatistics.mNumberMessagesOutgoing;
	}

	public final String getContactName() {
		// The number stands in for the name when ContactManager found no saved contact or the
		// contact's name is empty.
		if (mContactInfo == null || mContactInfo.mContactId == ContactInfo.NO_CONTACT_ID || TextUtils.isEmpty(mContactInfo.mContactName)) {
			return mNumber;
		}

		return mContactInfo.mContactName;
	}

	// --------------------------------------------------------------------------------
	// public class
	// --------------------------------------------------------------------------------
	public final class Statistics {
		/**
		 * These two sums are written only at the end of refresh, so they stay 0 while the loop is
		 * running.
		 */
		public int mNumberPhones;
		public int mDurationPhones;

		public int mNumberPhonesIncoming;
		public int mDurationPhonesIncoming;

		public int mNumberPhonesOutgoing;
		public int mDurationPhonesOutgoing;

		public int mNumberPhonesMissed;
		public int mNumberPhonesRejected;
		public int mNumberMessages;
		public int mNumberMessagesIncoming;
		public int mNumberMessagesOutgoing;

		// longer incoming
		public int mLongerIncomingDurationTime;
		public String mLongerIncomingDurationName;
		public long mLongerIncomingDurationDate;

		// longer outgoing
		public int mLongerOutgoingDurationTime;
		public String mLongerOutgoingDurationName;
		public long mLongerOutgoingDurationDate;

		// total group
		public int mTotalIncoming;
		/**
		 * The mTotal counters mix phone and message logs and, with the per-contact switch on,
		 * other contacts' logs too, so they can exceed the matching phone and message figures.
		 */
		public int mTotalOutgoing;
		public int mTotalMissed;
		public int mTotalRejected;

		/**
		 * Starts zeroed through clear, the same reset that refresh uses.
		 */
		public Statistics() {
			clear();
		}

		/**
		 * Resets every counter, duration, name and date, and sets the longest-call names to an
		 * empty string rather than null.
		 */
		public void clear() {

			// phones
			mNumberPhones = 0;
			mDurationPhones = 0;

			// phones incoming
			mNumberPhonesIncoming = 0;
			mDurationPhonesIncoming = 0;

			// phones outgoing
			mNumberPhonesOutgoing = 0;
			mDurationPhonesOutgoing = 0;

			// other totals
			mNumberPhonesMissed = 0;
			mNumberPhonesRejected = 0;

			// message
			mNumberMessages = 0;
			mNumberMessagesIncoming = 0;
			mNumberMessagesOutgoing = 0;

			// longer incoming
			mLongerIncomingDurationTime = 0;
			mLongerIncomingDurationName = "";
			mLongerIncomingDurationDate = 0;

			// longer outgoing
			mLongerOutgoingDurationTime = 0;
			mLongerOutgoingDurationName = "";
			mLongerOutgoingDurationDate = 0;

			// group
			mTotalIncoming = 0;
			mTotalOutgoing = 0;
			mTotalMissed = 0;
			mTotalRejected = 0;
		}
	}
}
