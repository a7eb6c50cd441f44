/*
 * Shows favorite and frequently contacted contacts in a two-level expandable list, with a search
 * box and a menu item in a custom action bar. onCreateView builds the bar, the search widget, the
 * action listener and the adapter, then asks mStatus for a contacts refresh, which refreshData
 * later turns into a call to updateResult. updateResult reads both lists from the ContactManager
 * singleton, filtered by mSearchFilter. onSearch rewrites that filter and reruns updateResult, so
 * the filter is the state that search and display share.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.adapter.FavoriteGroupAdapter;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.controls.QuickActionView;
import com.elvefen.unlimitedcalllog.controls.SearchWidget;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;
import com.elvefen.unlimitedcalllog.manager.ContactManager;

public class FavoritesFragment extends BaseFragment implements
        ActionBarCustom.OnActionBarListener, SearchWidget.OnActionSerachListener {

    private ActionBarCustom mActionBar;
    private SearchWidget mSearchWidget;
    private ExpandableListView mList;
    private FavoriteGroupAdapter mListAdapter;
    /**
     * Starts empty and is passed unchanged to both ContactManager queries and to the adapter;
     * onSearch is the only place that changes it.
     */
    private String mSearchFilter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container,
                false);

        mActionBar = (ActionBarCustom) view.findViewById(R.id.actionBarSearch);
        mActionBar.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, 0);
        mActionBar.getContentContiner().setPadding(
                AppContext.getResDimension(R.dimen.margin_large), 0, 0, 0);
        mActionBar.setOnActionBarListener(this);

        mSearchWidget = mActionBar.addSearchWidget();
        mSearchWidget.setOnActionSerachListener(this);
        mSearchWidget.setQueryHint(R.string.query_hint_contact_number);

        // set the actions
        mActionListener = new IActionListener(getBaseActivity(),
                QuickActionView.QuickActionType.UNKNOWN, ActionDlg.ActionDlgType.FAVORITE,
                ActionDlg.ActionDlgType.UNKNOWN) {

            // A long swipe on a row dials its number directly through CustomActions.actionCall. A
            // null actionData returns false, so the event counts as unhandled.
            @Override
            public boolean onSwipeLongClick(ActionData actionData) {
                boolean actionHandled = false;
                if (actionData != null) {
                    CustomActions.actionCall(getBaseActivity(),
                            actionData.mNumber);
                    actionHandled = true;
                }
                return actionHandled;
            }
        };

        // The adapter gets this same listener, so row gestures in the list reach the swipe
        // override above.
        mListAdapter = new FavoriteGroupAdapter(inflater, mActionListener);
        mList = (ExpandableListView) view
                .findViewById(R.id.expandableListFavorite);
        mList.setAdapter(mListAdapter);

        // This is only a request; the list is filled when refreshData later sees the CONTACTS
        // refresh pending, not during view creation.
        mStatus.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);

        return view;
    }

    @Override
    protected void refreshData(int type) {
        // refreshDone runs for every type that isRefresh reports, including types other than
        // CONTACTS, so those requests are cleared without any work.
        if (mStatus.isRefresh(type)) {
            if (type == BroadcastMessage.RefreshType.CONTACTS) {
                updateResult();
            }
            mStatus.refreshDone(type);
        }
    }

    /**
     * Both queries use the same filter, so the favorite and frequent groups always match the
     * current search; the adapter also receives the filter.
     */
    private void updateResult() {
        // update data
        mListAdapter.updateResult(ContactManager.instance().getFavoriteList(
                mSearchFilter), ContactManager.instance().getFrequentlyList(
                mSearchFilter), mSearchFilter);
        // expand the groups
        mList.expandGroup(0);
        // Group 0 is always expanded. The second group is expanded only when the adapter reports
        // more than one group, so expandGroup is never called on a group that does not exist.
        if (mListAdapter.getGroupCount() > 1) {
            mList.expandGroup(1);
        }

        mListAdapter.notifyDataSetChanged();
    }

    /**************************************************************************
     * SearchWidget.OnActionSerachListener
     **************************************************************************/

    @Override
    public void onSearch(String search) {
        // The case-insensitive compare means a change of case alone does not requery. A null
        // search maps to an empty filter.
        if (!mSearchFilter.equalsIgnoreCase(search)) {
            // lower case, as ContactInfo.machSearch compares lower-case tokens
            mSearchFilter = (search == null) ? "" : search.toLowerCase();
            updateResult();
        }
    }

    /**************************************************************************
     * OnActionBarListener
     **************************************************************************/

    @Override
    public boolean onActionBarItemClick(int id, View view) {
        boolean handled = false;
        switch (id) {
            // The popup is anchored to the tapped item view. Any other id returns false so the
            // event is left unhandled.
            case ActionBarCustom.ItemBarId.MENU:
                getBaseActivity().showPopupMenu(
                        PopupMenuView.newPopupFavoritesMain(getBaseActivity()),
                        view, this);
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public PopupMenuView getOptionsMenu() {
        // Builds a new popup on each call, the same kind the menu item shows.
        return PopupMenuView.newPopupFavoritesMain(getBaseActivity());
    }
}
