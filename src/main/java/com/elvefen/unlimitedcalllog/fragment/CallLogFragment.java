/*
 * Call log screen with three action bars (normal, search and edit), and exactly one is visible for
 * the current mActionBarMode. Bar items and popup menu items switch modes, open the filter,
 * select, group-by and sort dialogs, or delete the checked logs. All list work goes through the
 * CallLogListFragment methods. Entering a mode records the mode it came from, and back returns
 * there, clearing the search text or the checks on the way out.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.controls.SearchWidget;
import com.elvefen.unlimitedcalllog.data.FilterData;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;
import com.elvefen.unlimitedcalllog.dialog.FilterDlg;
import com.elvefen.unlimitedcalllog.dialog.OptionsDlg;

public class CallLogFragment extends CallLogListFragment implements ActionBarCustom.OnActionBarListener, SearchWidget.OnActionSerachListener
{
	private static final class ActionBarMode
	{
		private static final int NONE = 0;
		private static final int SEARCH = 1;
		private static final int EDIT = 2;
	}

	/**
	 * Ids that this fragment registers on its bars and receives back in onActionBarItemClick.
	 */
	private static final class ActionBarItems
	{
		public static final int SEARCH = 10;
		public static final int EDIT = 11;
		public static final int FILTER = 12;
		public static final int VIEW = 13;
		public static final int DELETE = 14;
	}

	private ActionBarCustom mActionBarLog;
	private ActionBarCustom mActionBarSearch;
	private ActionBarCustom mActionBarEdit;
	
	private SearchWidget mSearchWidget;
	private TextView mTextSelected;

	/**
	 * One step of history: back restores mPrevActionBarMode and resets it to NONE. From NONE,
	 * tapping search gives SEARCH with previous NONE. Choosing edit from the search popup then
	 * gives EDIT with previous SEARCH. Back returns to SEARCH, and a second back returns to NONE.
	 */
	private int mActionBarMode = ActionBarMode.NONE;
	private int mPrevActionBarMode = ActionBarMode.NONE;

	/**
	 * Caches the filter icon state so the icon is recoloured only when it changes. It is reset
	 * here because each onCreateView builds new bars whose filter icon starts uncoloured.
	 */
	private boolean mHasFilter = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_calllog, container, false);

		mHasFilter = false;

		mActionBarLog = (ActionBarCustom)rootView.findViewById(R.id.actionBarLog);
		mActionBarLog.addContentItem(ActionBarItems.SEARCH, R.drawable.ic_search, R.string.title_search);
		mActionBarLog.addContentItem(ActionBarItems.EDIT, R.drawable.ic_edit, R.string.title_edit);
		mActionBarLog.addContentItem(ActionBarItems.FILTER, R.drawable.ic_filter, R.string.title_filter);
		mActionBarLog.addContentItem(ActionBarItems.VIEW, R.drawable.ic_view, R.string.title_view);
		mActionBarLog.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, R.string.title_menu);
		mActionBarLog.setOnActionBarListener(this);

		mActionBarSearch = (ActionBarCustom)rootView.findViewById(R.id.actionBarSearch);
		mActionBarSearch.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, 0);
		mActionBarSearch.setOnActionBarListener(this);
		mSearchWidget = mActionBarSearch.addSearchWidget();
		mSearchWidget.setQueryHint(R.string.query_hint_contact_number);
		mSearchWidget.setOnActionSerachListener(this);
		
		mActionBarEdit = (ActionBarCustom)rootView.findViewById(R.id.actionBarEdit);
		// Shows the checked item count, which updateCheckItems rewrites.
		mTextSelected = mActionBarEdit.addTextWidget();
		mActionBarEdit.addRightItem(ActionBarItems.DELETE, R.drawable.ic_delete, 0);
		mActionBarEdit.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, 0);
		mActionBarEdit.setOnActionBarListener(this);
		
		initializeListView(inflater, rootView);
		updateActionBarVisibility();
		// Flags the logs for refresh and ignores the result; the list is filled later, when
		// refreshData finds the flag, such as on resume.
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
		
		return rootView;
	}
	
	private final void updateActionBarVisibility()
	{
		switch (mActionBarMode)
		{
		case ActionBarMode.NONE:
			mActionBarLog.setVisibility(View.VISIBLE);
			mActionBarSearch.setVisibility(View.GONE);
			mActionBarEdit.setVisibility(View.GONE);
			break;
			
		case ActionBarMode.SEARCH:
			mActionBarSearch.setVisibility(View.VISIBLE);
			mActionBarLog.setVisibility(View.GONE);
			mActionBarEdit.setVisibility(View.GONE);

			// Prefills the field with the active filter text, so returning to search shows the
			// current query.
			mSearchWidget.setSearch(getFilterText());
			mSearchWidget.showKeyboard();
			break;
			
		case ActionBarMode.EDIT:
			mActionBarLog.setVisibility(View.GONE);
			mActionBarSearch.setVisibility(View.GONE);
			mActionBarEdit.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onActionBarItemClick(int itemId, View master)
	{
		boolean handled = true;

		switch (itemId)
		{
		case ActionBarCustom.ItemBarId.BACK:
			onBackActionMode();
			break;
			
		case ActionBarCustom.ItemBarId.MENU:
			// The popup depends on the mode, so the menu offers actions that fit the bar currently
			// shown.
			switch (mActionBarMode)
			{
			case ActionBarMode.SEARCH:
				getBaseActivity().showPopupMenu(PopupMenuView.newPopupLogSearch(getBaseActivity()), master, this);
				break;
			case ActionBarMode.EDIT:
				getBaseActivity().showPopupMenu(PopupMenuView.newPopupLogEdit(getBaseActivity()), master, this);
				break;
			default:
				getBaseActivity().showPopupMenu(PopupMenuView.newPopupLogMain(getBaseActivity()), master, this);
				break;
			}
			break;
			
		case ActionBarItems.SEARCH:
			mPrevActionBarMode = mActionBarMode;
			mActionBarMode = ActionBarMode.SEARCH;
			updateActionBarVisibility();
			break;
			
		case ActionBarItems.EDIT:
			mPrevActionBarMode = mActionBarMode;
			mActionBarMode = ActionBarMode.EDIT;
			updateActionBarVisibility();
			setEditMode(true);
			break;

		case ActionBarItems.FILTER:
			showFilterDialog();
			break;

		case ActionBarItems.VIEW:
			getBaseActivity().showPopupMenu(PopupMenuView.newPopupLogView(getBaseActivity(), getGroupBy(), getSortBy()), master, this);
			break;
			
		case ActionBarItems.DELETE:
			// Passes the ids checked in the data set.
			CustomActions.actionDeleteLogs(getBaseActivity(), getCheckItems(), true);
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	@Override
	public boolean onMenuItemClick(int itemId, View master)
	{
		boolean handled = true;

		// The activity gets the first chance at each menu item. The fragment handles the item only
		// when the activity does not.
		if (!super.onMenuItemClick(itemId, master))
		{
			switch (itemId)
			{
			case PopupMenuView.MenuItemId.LOG_EDIT:
				mPrevActionBarMode = mActionBarMode;
				mActionBarMode = ActionBarMode.EDIT;
				// Edit can be chosen from the search popup while the keyboard is up, so the
				// keyboard is hidden before the search bar goes away.
				mSearchWidget.hideKeyboard();
				updateActionBarVisibility();
				setEditMode(true);
				break;

			case PopupMenuView.MenuItemId.LOG_FILTER:
				showFilterDialog();
				break;

			case PopupMenuView.MenuItemId.LOG_VIEW:
				getBaseActivity().showPopupMenu(PopupMenuView.newPopupLogView(getBaseActivity(), getGroupBy(), getSortBy()), master, this);
				break;

			case PopupMenuView.MenuItemId.GROUP_BY:
				showGroupByDialog();
				break;

			case PopupMenuView.MenuItemId.SORT_BY:
				showSortByDialog();
				break;

			case PopupMenuView.MenuItemId.EXPAND_ALL:
				expandCollapseAll(true);
				break;

			case PopupMenuView.MenuItemId.COLLAPSE_ALL:
				expandCollapseAll(false);
				break;
				
			case PopupMenuView.MenuItemId.SELECT_ALL:
				setCheckAll();
				break;

			case PopupMenuView.MenuItemId.SELECT_NONE:
				resetCheckItems();
				break;
				
			case PopupMenuView.MenuItemId.SELECT_CRITERIA:
				showSelectDialog();
				break;
				
			default:
				handled = false;
				break;
			}
		}

		return handled;
	}

	@Override
	public PopupMenuView getOptionsMenu()
	{
		return PopupMenuView.newPopupLogMain(getBaseActivity());
	}

	private void onBackActionMode()
	{
		// Leaving search clears the filter text, which rebuilds the full list.
		if (mActionBarMode == ActionBarMode.SEARCH)
		{
			mSearchWidget.hideKeyboard();
			setFilterText("");
		}
		
		// Leaving edit mode turns off check boxes and clears every check.
		if (mActionBarMode == ActionBarMode.EDIT)
			setEditMode(false);
		
		mActionBarMode = mPrevActionBarMode;
		mPrevActionBarMode = ActionBarMode.NONE;
		
		updateActionBarVisibility();
	}

	@Override
	public boolean onBackPressed()
	{
		boolean handled = true;

		// In normal mode there is nothing to undo, so returning false lets the activity handle
		// back.
		if (mActionBarMode == ActionBarMode.NONE)
			// if action bar is back to normal let the activity handle it
			handled = false;
		else
			onBackActionMode();

		return handled;
	}

	@Override
	public void onSearch(String search)
	{
		setFilterText(search);
	}

	@Override
	protected void updateCheckItems()
	{
		// mTextSelected is null until onCreateView runs, and the count can be requested before
		// then.
		if (mTextSelected != null)
			mTextSelected.setText(getCheckItemsCount() + AppContext.getResString(R.string.actionbar_delete_selected));
	}

	@Override
	protected void updateFilterIcon(boolean hasFilter)
	{
		// Recolours only on a real change: with mHasFilter already true, a second true call does
		// nothing.
		if ((mActionBarLog != null) && (mHasFilter != hasFilter))
		{
			mHasFilter = hasFilter;

			if (mHasFilter)
				mActionBarLog.updateBarItemColor(mActionBarLog.getContentContiner(), ActionBarItems.FILTER, R.attr.color_main);
			else
				mActionBarLog.updateBarItemColor(mActionBarLog.getContentContiner(), ActionBarItems.FILTER, R.attr.color_frontmedium);
		}
	}

	protected void showFilterDialog()
	{
		final FilterDlg dialog = FilterDlg.newLogFilterInstance(getFilterData());
		dialog.setOnDialogResultListener(new DialogBase.OnDialogResultListener()
		{
			@Override
			public boolean onDialogResult(int buttonId)
			{
				boolean handled = true;

				// Positive applies the edited filter and negative clears it with an empty
				// FilterData. Any other button is reported unhandled.
				if (buttonId == DialogBase.RESULT_POSITIVE)
					setFilterData(dialog.getFilterData());
				else if (buttonId == DialogBase.RESULT_NEGATIVE)
					setFilterData(new FilterData());
				else
					handled = false;

				return handled;
			}
		});
		showDialog(dialog);
	}
	
	protected void showSelectDialog()
	{
		final FilterDlg dialog = FilterDlg.newLogSelectInstance();
		dialog.setOnDialogResultListener(new DialogBase.OnDialogResultListener()
		{
			@Override
			public boolean onDialogResult(int buttonId)
			{
				boolean handled = true;

				if (buttonId == DialogBase.RESULT_POSITIVE)
				{
					// The select dialog checks the items that match the criteria instead of
					// filtering the list.
					setCheckFilter(dialog.getFilterData());
				}
				else
					handled = false;

				return handled;
			}
		});
		showDialog(dialog);
	}

	protected void showGroupByDialog()
	{
		OptionsDlg dialog = OptionsDlg.newGroupByDlg(getGroupBy());
		dialog.setOnOptionsDlgResultListener(new OptionsDlg.OnOptionsDlgResultListener()
		{
			@Override
			public void onOptionSelected(int optionId)
			{
				setGroupBy(optionId);
			}
		});
		showDialog(dialog);
	}

	protected void showSortByDialog()
	{
		final OptionsDlg.SortByDlg dialog = new OptionsDlg.SortByDlg();
		dialog.setSortBy(getSortBy());
		dialog.setOnDialogResultListener(new DialogBase.OnDialogResultListener()
		{
			@Override
			public boolean onDialogResult(int buttonId)
			{
				// The dialog turns the pressed button into a sort value, and every button is
				// reported handled.
				setSortBy(dialog.getSortBy(buttonId));
				return true;
			}
		});
		showDialog(dialog);
	}
}
