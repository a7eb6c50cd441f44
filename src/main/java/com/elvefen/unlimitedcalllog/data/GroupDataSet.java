/*
 * Turns the full log collection into the grouped model of the log list: build filters by the
 * criteria and a case-insensitive text, sorts, then buckets logs into groups keyed by date key,
 * contact, direction or nothing, in first-seen order. Filter, group-by and sort-by are read from
 * preferences on construction and written back by every setter; the filter text is not persisted.
 * Checks are held by log id, so they survive resorting and regrouping while the log stays shown,
 * and group check states are recounted from the members on each call.
 */
package com.elvefen.unlimitedcalllog.data;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.AppPrefereces.PrefKey;
import com.elvefen.unlimitedcalllog.data.LogInfo.LogType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The filtered, sorted and grouped logs shown in the log list, with their check state
 */
public final class GroupDataSet {
	private final ArrayList<GroupInfo> mGroups;
	private final ArrayList<LogInfo>   mLogs;
	/**
	 * Ids rather than positions, so checks outlive a rebuild.
	 */
	private final HashSet<Integer>     mCheckIds;

	private String     mFilterText;
	private FilterData mFilterData;
	private int        mGroupBy;
	private int        mSortBy;

	/**
	 * Constructor, the filter, group by and sort by of the last run are restored
	 */
	public GroupDataSet() {
		mGroups   = new ArrayList<GroupInfo>();
		mLogs     = new ArrayList<LogInfo>();
		mCheckIds = new HashSet<Integer>();

		mFilterText = "";
		mFilterData = new FilterData();
		mFilterData.mDateCriteria      = AppPrefereces.getIntPref(PrefKey.FILTER_DATE_CRITERIA, 0);
		mFilterData.mDateStart         = AppPrefereces.getLongPref(PrefKey.FILTER_DATE_START, 0);
		mFilterData.mDateEnd           = AppPrefereces.getLongPref(PrefKey.FILTER_DATE_END, 0);
		mFilterData.mDirectionCriteria = AppPrefereces.getIntPref(PrefKey.FILTER_DIRECTION_CRITERIA, 0);
		mFilterData.mTypeCriteria      = AppPrefereces.getIntPref(PrefKey.FILTER_TYPE_CRITERIA, 0);
		// Recomputes the month bounds, as saved this-month or last-month bounds may belong to an
		// earlier month.
		mFilterData.refreshEmptyDateStartEnd();

		mGroupBy = AppPrefereces.getIntPref(PrefKey.GROUP_BY, AppPrefereces.GroupBy.DATE);
		mSortBy  = AppPrefereces.getIntPref(PrefKey.SORT_BY, AppPrefereces.SortBy.DATE_DESC);
	}

	public String getFilterText() {
		return mFilterText;
	}

	public void setFilterText(String filterText) {
		mFilterText = (filterText == null) ? "" : filterText;
	}

	public FilterData getFilterData() {
		return mFilterData;
	}

	public void setFilterData(FilterData filterData) {
		// Stored as a clone, so later edits to the caller's object cannot change the filter behind
		// this setter and its persistence.
		mFilterData = (filterData == null) ? new FilterData() : filterData.clone();

		AppPrefereces.setIntPref(PrefKey.FILTER_DATE_CRITERIA, mFilterData.mDateCriteria);
		AppPrefereces.setLongPref(PrefKey.FILTER_DATE_START, mFilterData.mDateStart);
		AppPrefereces.setLongPref(PrefKey.FILTER_DATE_END, mFilterData.mDateEnd);
		AppPrefereces.setIntPref(PrefKey.FILTER_DIRECTION_CRITERIA, mFilterData.mDirectionCriteria);
		AppPrefereces.setIntPref(PrefKey.FILTER_TYPE_CRITERIA, mFilterData.mTypeCriteria);
	}

	public int getGroupBy() {
		return mGroupBy;
	}

	public void setGroupBy(int groupBy) {
		mGroupBy = groupBy;
		AppPrefereces.setIntPref(PrefKey.GROUP_BY, groupBy);
	}

	public int getSortBy() {
		return mSortBy;
	}

	public void setSortBy(int sortBy) {
		mSortBy = sortBy;
		AppPrefereces.setIntPref(PrefKey.SORT_BY, sortBy);
	}

	/**
	 * Build the groups from the logs that match the filter data and the filter text
	 * 
	 * @param logs all logs
	 */
	public void build(Collection<LogInfo> logs) {
		mGroups.clear();
		mLogs.clear();

		// Lowered once here; the text isMatch lowers each name and number the same way, which
		// makes the match case-insensitive.
		String filterText = mFilterText.toLowerCase(Locale.getDefault());
		for (LogInfo log : new ArrayList<LogInfo>(logs)) {
			if (isMatch(mFilterData, log) && isMatch(filterText, log)) {
				mLogs.add(log);
			}
		}

		// Sorting before grouping makes both the children and the group order follow the sort: a
		// group appears where its first log does.
		Collections.sort(mLogs, new LogInfo.LogInfoComparator(mSortBy, false));

		HashMap<String, GroupInfo> groups = new HashMap<String, GroupInfo>();
		HashSet<Integer> shownIds = new HashSet<Integer>();
		for (LogInfo log : mLogs) {
			String key;
			switch (mGroupBy) {
				case AppPrefereces.GroupBy.DATE:
					key = String.valueOf(log.mDateKey);
					break;
				case AppPrefereces.GroupBy.CONTACT:
					key = log.getContactInfo().getKey();
					break;
				case AppPrefereces.GroupBy.DIRECTION:
					key = String.valueOf(log.mDirection);
					break;
				default:
					key = "";
					break;
			}

			// A group is created on the first log with its key; the HashMap finds it later and
			// mGroups keeps creation order. Example by direction with sorted logs out, in, out:
			// groups out [1st, 3rd] then in [2nd].
			GroupInfo group = groups.get(key);
			if (group == null) {
				switch (mGroupBy) {
					case AppPrefereces.GroupBy.DATE:
						group = new GroupInfo.GroupDateInfo(key);
						break;
					case AppPrefereces.GroupBy.CONTACT:
						group = new GroupInfo.GroupContactInfo(key);
						break;
					case AppPrefereces.GroupBy.DIRECTION:
						group = new GroupInfo.GroupDirectionInfo(key);
						break;
					default:
						group = new GroupInfo.GroupNoneInfo(key);
						break;
				}
				groups.put(key, group);
				mGroups.add(group);
			}
			group.addChild(log);
			shownIds.add(log.mId);
		}

		// only shown logs stay checked
		mCheckIds.retainAll(shownIds);
	}

	private static boolean isMatch(FilterData filterData, LogInfo log) {
		if (filterData.mDateStart != 0 && log.mDate < filterData.mDateStart) {
			return false;
		}
		if (filterData.mDateEnd != 0 && log.mDate > filterData.mDateEnd) {
			return false;
		}
		// The criteria is the direction plus one, so criteria 2 keeps logs whose mDirection is 1.
		if (filterData.mDirectionCriteria != 0 && log.mDirection != filterData.mDirectionCriteria - 1) {
			return false;
		}
		// The type test comes last and decides the result directly; type values other than 1 and 2
		// filter nothing.
		if (filterData.mTypeCriteria == 1) {
			return LogType.isPhoneType(log.mType);
		}
		if (filterData.mTypeCriteria == 2) {
			return LogType.isMessageType(log.mType);
		}
		return true;
	}

	private static boolean isMatch(String filterText, LogInfo log) {
		// An empty text matches every log; otherwise it must occur in the contact name or the
		// number.
		return filterText.length() == 0
				|| log.getContactName().toLowerCase(Locale.getDefault()).contains(filterText)
				|| log.mNumber.toLowerCase(Locale.getDefault()).contains(filterText);
	}

	public int getGroupCount() {
		return mGroups.size();
	}

	public GroupInfo getGroup(int index) {
		// Out-of-range positions yield null, which the check methods treat as an unchecked group.
		return (index >= 0 && index < mGroups.size()) ? mGroups.get(index) : null;
	}

	/**
	 * @param index group position
	 * @return GroupInfo.GroupCheck of the group's logs
	 */
	public int getGroupCheck(int index) {
		GroupInfo group = getGroup(index);
		if (group == null) {
			return GroupInfo.GroupCheck.UNCHECKED;
		}

		int count = group.getChildCount();
		int checkCount = 0;
		for (int i = 0; i < count; i++) {
			if (mCheckIds.contains(group.getChild(i).mId)) {
				checkCount++;
			}
		}

		if (checkCount == 0) {
			return GroupInfo.GroupCheck.UNCHECKED;
		}
		// Example: 3 of 5 children checked gives MIXED, 5 of 5 gives CHECKED.
		return (checkCount == count) ? GroupInfo.GroupCheck.CHECKED : GroupInfo.GroupCheck.MIXED;
	}

	public boolean getIsCheck(int logId) {
		return mCheckIds.contains(logId);
	}

	public void toggleCheck(int logId) {
		// remove returns false when the id was absent, so one call both tests and unchecks.
		if (!mCheckIds.remove(logId)) {
			mCheckIds.add(logId);
		}
	}

	/**
	 * Uncheck all logs of the group when all are checked, check all otherwise
	 * 
	 * @param index group position
	 */
	public void toggleGroupCheck(int index) {
		GroupInfo group = getGroup(index);
		if (group == null) {
			return;
		}

		// A mixed or unchecked group becomes fully checked; only a fully checked group is cleared.
		boolean check = getGroupCheck(index) != GroupInfo.GroupCheck.CHECKED;
		int count = group.getChildCount();
		for (int i = 0; i < count; i++) {
			if (check) {
				mCheckIds.add(group.getChild(i).mId);
			}
			else {
				mCheckIds.remove(group.getChild(i).mId);
			}
		}
	}

	public int getCheckCount() {
		return mCheckIds.size();
	}

	/**
	 * @return copy of the checked log ids
	 */
	public HashSet<Integer> getCheckIds() {
		return new HashSet<Integer>(mCheckIds);
	}

	public void clearCheck() {
		mCheckIds.clear();
	}

	/**
	 * Check all shown logs
	 */
	public void setCheckAll() {
		for (LogInfo log : mLogs) {
			mCheckIds.add(log.mId);
		}
	}

	/**
	 * Check exactly the shown logs that match the filter
	 * 
	 * @param filterData filter to select by
	 */
	public void setCheckFilter(FilterData filterData) {
		// All earlier checks are dropped, and only currently shown logs can be checked.
		mCheckIds.clear();
		for (LogInfo log : mLogs) {
			if (isMatch(filterData, log)) {
				mCheckIds.add(log.mId);
			}
		}
	}
}
