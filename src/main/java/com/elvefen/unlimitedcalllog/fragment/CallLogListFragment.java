/*
 * Expandable list of call log groups for the log screens. initializeListView creates the action
 * listener and adapter and must run first, because every other method reads mAdapter. The
 * adapter's GroupDataSet holds the filter text, filter data, group-by, sort-by and check state.
 * Each setter compares the new value with the current one and rebuilds through refreshLogData from
 * LogManager's logs only when it differs. Subclasses supply updateCheckItems and updateFilterIcon
 * to show the check count and filter state.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.adapter.CallLogGroupListAdapter;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.QuickActionView;
import com.elvefen.unlimitedcalllog.data.FilterData;
import com.elvefen.unlimitedcalllog.data.GroupDataSet;
import com.elvefen.unlimitedcalllog.data.GroupInfo;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;
import com.elvefen.unlimitedcalllog.manager.LogManager;

import java.util.HashSet;

public abstract class CallLogListFragment extends BaseFragment
{
	protected ExpandableListView mGroupListView = null;
	protected CallLogGroupListAdapter mAdapter = null;
	protected IActionListener mActionListener = null;
	/**
	 * Groups are stored by key, not position, because a rebuild can move groups to new positions.
	 */
	protected HashSet<String> mCollapsedGroupsKey = new HashSet<String>();
	protected int mFirstVisibleItem = 0;

	protected void initializeListView(LayoutInflater inflater, View rootView)
	{
		// A swipe opens contact details for the row's number. A check toggles that item or group
		// in the data set, then redraws the list and updates the count.
		mActionListener = new IActionListener(getBaseActivity(), QuickActionView.QuickActionType.CALL_LOG, ActionDlg.ActionDlgType.UNKNOWN, ActionDlg.ActionDlgType.CALL_LOG)
		{
			@Override
			public boolean onSwipeClick(ActionData action)
			{
				getBaseActivity().startActivityContactDetails(action.mNumber);
				return true;
			}
			
			@Override
			public boolean onItemCheck(int id)
			{
				getGroupDataSet().toggleCheck(id);
				refreshView();
				updateCheckItems();
				return true;
			}

			@Override
			public boolean onGroupCheck(int groupPosition)
			{
				getGroupDataSet().toggleGroupCheck(groupPosition);
				refreshView();
				updateCheckItems();
				return true;
			}
		};
		
		mAdapter = new CallLogGroupListAdapter(inflater, mActionListener);

		mGroupListView = (ExpandableListView)rootView.findViewById(R.id.groupListViewLog);
		mGroupListView.setAdapter(mAdapter);
		// The adapter also serves as the list's scroll listener.
		mGroupListView.setOnScrollListener(mAdapter);
	}
	
	protected final GroupDataSet getGroupDataSet()
	{
		return mAdapter.getDataSet();
	}
	
	@Override
	protected void refreshData(int refreshType)
	{
		// Log refreshes rebuild the groups while keeping position and collapse state. Contact
		// refreshes only redraw rows, since the groups stay the same.
		if (mStatus.isRefresh(refreshType))
		{
			switch (refreshType)
			{
			case BroadcastMessage.RefreshType.LOGS:
				refreshLogData(true);
				break;
			case BroadcastMessage.RefreshType.CONTACTS:
				refreshView();
				break;
			default:
				break;
			}

			mStatus.refreshDone(refreshType);
		}
	}
	
	protected abstract void updateCheckItems();
	protected abstract void updateFilterIcon(boolean hasFilter);
	
	
	protected final void setFilterText(String search)
	{
		// Null is treated as no filter text.
		if (search == null)
			search = "";
		
		GroupDataSet dataSet = getGroupDataSet();
		
		// The comparison ignores case, so changing "Abc" to "abc" does no rebuild and the stored
		// text keeps its old case.
		if (dataSet.getFilterText().compareToIgnoreCase(search) != 0)
		{
			dataSet.setFilterText(search);
			mAdapter.setFilterText(search);
			refreshLogData(false);
		}
	}

	protected final String getFilterText()
	{
		return getGroupDataSet().getFilterText();
	}

	protected final FilterData getFilterData()
	{
		return getGroupDataSet().getFilterData();
	}

	protected final void setFilterData(FilterData filterData)
	{
		if (filterData != null)
		{
			GroupDataSet dataSet = getGroupDataSet();
			
			if (dataSet.getFilterData().isDifferent(filterData))
			{
				dataSet.setFilterData(filterData);
				refreshLogData(false);
			}
		}
	}

	protected final void setGroupBy(int groupBy)
	{
		GroupDataSet dataSet = getGroupDataSet();
		
		if (dataSet.getGroupBy() != groupBy)
		{
			// Expansion is read before the rebuild. refreshLogData expands every group, but
			// setting the adapter again resets the list's expansion, so groups are expanded again
			// only if any were open before.
			boolean hasExpanded = hasExpanded();
			
			dataSet.setGroupBy(groupBy);
			refreshLogData(false);
			mGroupListView.setAdapter(mAdapter);
			
			if (hasExpanded)
				expandCollapseAll(true);
		}
	}

	protected final int getGroupBy()
	{
		return getGroupDataSet().getGroupBy();
	}

	protected final void setSortBy(int sortBy)
	{
		GroupDataSet dataSet = getGroupDataSet();
		
		if (dataSet.getSortBy() != sortBy)
		{
			dataSet.setSortBy(sortBy);
			// A new sort keeps the collapsed groups and scroll position, while the filter and
			// group changes above do not.
			refreshLogData(true);
		}
	}

	protected final int getSortBy()
	{
		return getGroupDataSet().getSortBy();
	}

	protected final void refreshLogData(boolean keepPosition)
	{
		if (keepPosition)
			saveState();
		
		GroupDataSet dataSet = getGroupDataSet();

		// Every rebuild starts from the complete log list from LogManager.
		dataSet.build(LogManager.instance().getLogs());
		updateFilterIcon(!dataSet.getFilterData().isEmpty());

		// Expands every group first, then restoreState collapses the groups saved as collapsed.
		expandCollapseAll(true);

		if (keepPosition)
			restoreState();

		// update actions
		if (mAdapter.getEditMode())
			updateCheckItems();

		refreshView();
	}

	@Override
	public final void refreshView()
	{
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	protected final void expandCollapseAll(boolean expand)
	{
		int count = mAdapter.getGroupCount();
		for (int i = 0; i < count; i++)
		{
			if (expand)
				mGroupListView.expandGroup(i);
			else
				mGroupListView.collapseGroup(i);
		}
	}

	protected final void toggleExpandCollapse()
	{
		GroupDataSet dataSet = getGroupDataSet();
		int count = dataSet.getGroupCount();
		int expandCount = 0;
		
		for (int i = 0; i < count; ++i)
		{
			if (mGroupListView.isGroupExpanded(i))
				expandCount++;
		}
		
		// Expands all unless every group is already open. With 3 of 5 open, all are expanded; with
		// 5 of 5, all collapse; with no groups, nothing changes.
		expandCollapseAll(expandCount < count);
	}
	
	protected final boolean hasExpanded()
	{
		GroupDataSet dataSet = getGroupDataSet();
		int count = dataSet.getGroupCount();
		
		for (int i = 0; i < count; ++i)
		{
			if (mGroupListView.isGroupExpanded(i))
				return true;
		}

		return false;
	}

	protected void setEditMode(boolean editMode)
	{
		// change adapter edit mode
		mAdapter.setEditMode(editMode);

		// Leaving edit mode clears the checks, which also redraws the list. Entering edit mode
		// only redraws so check boxes appear.
		if (!editMode)
			resetCheckItems();
		else
			refreshView();

		updateCheckItems();
	}

	protected int getCheckItemsCount()
	{
		return getGroupDataSet().getCheckCount();
	}
	
	protected HashSet<Integer> getCheckItems()
	{
		return getGroupDataSet().getCheckIds();
	}

	protected void resetCheckItems()
	{
		// reset check state
		getGroupDataSet().clearCheck();
		
		// refresh list view
		refreshView();
		updateCheckItems();
	}
	
	protected final void setCheckAll()
	{
		// check all items
		getGroupDataSet().setCheckAll();
		
		// update list and items
		refreshView();
		updateCheckItems();
	}
	
	protected final void setCheckFilter(FilterData filter)
	{
		getGroupDataSet().setCheckFilter(filter);
		
		refreshView();
		updateCheckItems();
	}

	protected final void saveState()
	{
		GroupDataSet dataSet = getGroupDataSet();
		
		// store collapsed group keys
		mCollapsedGroupsKey.clear();
		int groupCount = dataSet.getGroupCount();
		for (int i = 0; i < groupCount; ++i)
		{
			GroupInfo group = dataSet.getGroup(i);

			// Null groups are skipped, so they are neither saved nor restored.
			if ((group != null) && (!mGroupListView.isGroupExpanded(i)))
				mCollapsedGroupsKey.add(group.getKey());
		}

		// save first visible item
		mFirstVisibleItem = mGroupListView.getFirstVisiblePosition();
	}

	protected final void restoreState()
	{
		GroupDataSet dataSet = getGroupDataSet();
		
		// restore state from key
		int groupCount = dataSet.getGroupCount();
		for (int i = 0; i < groupCount; ++i)
		{
			GroupInfo group = dataSet.getGroup(i);

			if (group != null)
			{
				if (mCollapsedGroupsKey.contains(group.getKey()))
					mGroupListView.collapseGroup(i);
				else
					mGroupListView.expandGroup(i);
			}
		}
		// Restores the saved flat position with a zero offset, so a row that was partly scrolled
		// lands flush with the top.
		mGroupListView.setSelectionFromTop(mFirstVisibleItem, 0);
	}
}
