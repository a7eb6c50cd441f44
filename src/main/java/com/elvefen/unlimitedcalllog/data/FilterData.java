/*
 * Holds the date, direction and type criteria as public fields that callers read and set directly.
 * The date criteria code decides whether the date bounds are computed from the current month,
 * cleared, or kept as entered, and the getters convert the bounds to Time values for date pickers.
 */
package com.elvefen.unlimitedcalllog.data;

import android.text.format.Time;

import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

import java.util.Calendar;

/**
 * Filter criteria for the log list and the statistics
 */
public final class FilterData implements Cloneable {
	/**
	 * Date bounds, 0 = open
	 */
	public long mDateStart;
	public long mDateEnd;
	/**
	 * 0 none, 1 this month, 2 last month, 3 between mDateStart and mDateEnd
	 */
	public int mDateCriteria;
	/**
	 * 0 none, otherwise LogDirection + 1 (1 incoming, 2 outgoing, 3 missed)
	 */
	public int mDirectionCriteria;
	/**
	 * 0 none, 1 calls, 2 messages
	 */
	public int mTypeCriteria;

	/**
	 * Constructor
	 */
	public FilterData() {
		reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FilterData clone() {
		try {
			// A shallow copy is complete here because every field is a primitive.
			return (FilterData) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Clear all criteria
	 */
	public void reset() {
		mDateStart = 0;
		mDateEnd = 0;
		mDateCriteria = 0;
		mDirectionCriteria = 0;
		mTypeCriteria = 0;
	}

	/**
	 * Set the date criteria; 'this month' and 'last month' set their bounds, 'none' clears them,
	 * 'between' keeps the current bounds
	 * 
	 * @param dateCriteria new date criteria
	 */
	public void setDateCriteria(int dateCriteria) {
		mDateCriteria = dateCriteria;
		refreshEmptyDateStartEnd();
	}

	/**
	 * Bring the bounds in line with the date criteria; the month bounds follow the current date
	 */
	public void refreshEmptyDateStartEnd() {
		// Example for last month on 31 March: the day is set to 1 and a month subtracted, giving 1
		// February; the bounds then run from getStartDay of 1 February to getEndDay of its last
		// day, from getActualMaximum (28 or 29).
		if (mDateCriteria == 1 || mDateCriteria == 2) {
			Calendar calendar = Calendar.getInstance();
			if (mDateCriteria == 2) {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, -1);
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			mDateStart = DateTimeUtil.getStartDay(year, month, 1);
			mDateEnd = DateTimeUtil.getEndDay(DateTimeUtil.getStartDay(year, month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		else if (mDateCriteria != 3) {
			mDateStart = 0;
			mDateEnd = 0;
		}
	}

	/**
	 * Get the start bound for a date picker
	 * 
	 * @return start bound, today when open
	 */
	public Time getStartDate() {
		return getTime(mDateStart);
	}

	/**
	 * Get the end bound for a date picker
	 * 
	 * @return end bound, today when open
	 */
	public Time getEndDate() {
		return getTime(mDateEnd);
	}

	private static Time getTime(long date) {
		Time time = new Time();
		// 0 marks an open bound, which the picker shows as today.
		if (date == 0) {
			time.setToNow();
		}
		else {
			time.set(date);
		}
		return time;
	}

	/**
	 * @return true when no criteria filters anything
	 */
	public boolean isEmpty() {
		// mDateCriteria is not tested: 'between' with both bounds open filters nothing.
		return mDateStart == 0 && mDateEnd == 0 && mDirectionCriteria == 0 && mTypeCriteria == 0;
	}

	/**
	 * @param filterData filter to compare with
	 * @return true when any criteria differs
	 */
	public boolean isDifferent(FilterData filterData) {
		return filterData == null
				|| mDateStart != filterData.mDateStart
				|| mDateEnd != filterData.mDateEnd
				|| mDateCriteria != filterData.mDateCriteria
				|| mDirectionCriteria != filterData.mDirectionCriteria
				|| mTypeCriteria != filterData.mTypeCriteria;
	}
}
