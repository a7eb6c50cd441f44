/*
 * Shows favorite and frequently contacted numbers in a two-group expandable list, with a search
 * box in a custom action bar. onCreateView builds the views and flags a contacts refresh through
 * mStatus. refreshData then either reloads both lists from ContactManager through updateResult, or
 * only redraws rows when contact images change. Every reload reuses the search text kept in
 * mSearchFilter, and the menu button and getOptionsMenu build the same favorites popup.
 */
package com.elvefen.calllog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;
import com.elvefen.calllog.action.ActionData;
import com.elvefen.calllog.action.CustomActions;
import com.elvefen.calllog.action.IActionListener;
import com.elvefen.calllog.adapter.FavoriteGroupAdapter;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.controls.ActionBarCustom;
import com.elvefen.calllog.controls.PopupMenuView;
import com.elvefen.calllog.controls.SearchWidget;
import com.elvefen.calllog.manager.ContactManager;

public class FavoritesFragment extends BaseFragment implements ActionBarCustom.OnActionBarListener,
		SearchWidget.OnActionSerachListener {

	private ExpandableListView mList;
	private FavoriteGroupAdapter mListAdapter;

	private ActionBarCustom mActionBar;
	private SearchWidget mSearchWidget;

	/**
	 * Starts empty rather than null so onSearch can call equalsIgnoreCase on it.
	 */
	private String mSearchFilter = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorites, container, false);

		// item id 2 is the menu button
		mActionBar = (ActionBarCustom) view.findViewById(R.id.actionBarSearch);
		mActionBar.addRightItem(2, R.drawable.ic_menu, 0);
		mActionBar.getContentContiner().setPadding(AppContext.getResDimension(R.dimen.margin_large), 0, 0, 0);
		mActionBar.setOnActionBarListener(this);

		mSearchWidget = mActionBar.addSearchWidget();
		mSearchWidget.setOnActionSerachListener(this);
		mSearchWidget.setQueryHint(R.string.query_hint_contact_number);

		// A long swipe on a row calls that row's number; a null payload returns false so the event
		// is left unhandled.
		mActionListener = new IActionListener(getBaseActivity(), 0, 3, 0) {
			@Override
			public boolean onSwipeLongClick(ActionData actionData) {
				if (actionData != null) {
					CustomActions.actionCall(FavoritesFragment.this.getBaseActivity(), actionData.mNumber);
					return true;
				}
				return false;
			}
		};

		mListAdapter = new FavoriteGroupAdapter(inflater, mActionListener);
		mList = (ExpandableListView) view.findViewById(R.id.expandableListFavorite);
		mList.setAdapter(mListAdapter);

		// 0 = data refresh
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);
		return view;
	}

	@Override
	protected void refreshData(int refreshType) {
		// Skips work unless this type is pending; refreshDone is reached for any pending type,
		// including ones the switch ignores.
		if (mStatus.isRefresh(refreshType) == false) {
			return;
		}

		switch (refreshType) {
		case BroadcastMessage.RefreshType.CONTACTS: // data
			updateResult();
			break;

		case BroadcastMessage.RefreshType.CONTACT_IMAGE: // view
			refreshView();
			break;
		}

		mStatus.refreshDone(refreshType);
	}

	private void updateResult() {
		// Both queries and the adapter get the same filter, so the shown rows and the adapter's
		// filter text stay in step.
		mListAdapter.updateResult(ContactManager.instance().getFavoriteList(mSearchFilter),
				ContactManager.instance().getFrequentlyList(mSearchFilter), mSearchFilter);

		// group 0 holds favorites, group 1 frequently contacted
		mList.expandGroup(0);
		// Group 0 is always expanded, while group 1 is expanded only when the adapter reports a
		// second group.
		if (mListAdapter.getGroupCount() > 1) {
			mList.expandGroup(1);
		}

		refreshView();
	}

	@Override
	public final void refreshView() {
		// Guards calls that arrive before onCreateView has created the adapter.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSearch(String filter) {
		// Matching ignores case, so typing "Ann" after "ann" does not reload. A null filter makes
		// equalsIgnoreCase return false, so the filter is reset to empty and the lists reload.
		if (mSearchFilter.equalsIgnoreCase(filter) == false) {
			mSearchFilter = filter;
			if (mSearchFilter == null) {
				mSearchFilter = "";
			}
			updateResult();
		}
	}

	@Override
	public boolean onActionBarItemClick(int itemBarId, View view) {
		if (itemBarId == 2) {
			PopupMenuView popup = PopupMenuView.newPopupFavoritesMain(getBaseActivity());
			getBaseActivity().showPopupMenu(popup, view, this);
			return true;
		}

		return false;
	}

	@Override
	public PopupMenuView getOptionsMenu() {
		return PopupMenuView.newPopupFavoritesMain(getBaseActivity());
	}
}
