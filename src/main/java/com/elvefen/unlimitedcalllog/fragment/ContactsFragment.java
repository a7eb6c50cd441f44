/*
 * Contact list with a search field in its own action bar. onCreateView checks whether the host
 * activity implements OnContactSelectListener: if so the fragment runs as a picker, with no menu
 * item, no row actions, taps that select, and starred contacts optionally hidden; otherwise it
 * runs as the contacts tab with quick actions and a menu. The search widget feeds onSearch, which
 * lowers the text and rebuilds the list through updateResult, as a pending contacts refresh also
 * does.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.activity.ContactSelectActivity;
import com.elvefen.unlimitedcalllog.adapter.ContactListAdapter;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.controls.QuickActionView;
import com.elvefen.unlimitedcalllog.controls.SearchWidget;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;
import com.elvefen.unlimitedcalllog.manager.ContactManager;

import java.util.ArrayList;

/**
 * Lists the contacts filtered by the search widget. Hosted by an activity that implements
 * OnContactSelectListener, it works as a picker: a row tap selects the contact.
 */
public class ContactsFragment extends BaseFragment implements ActionBarCustom.OnActionBarListener, SearchWidget.OnActionSerachListener
{
	public interface OnContactSelectListener
	{
		public void onContactSelect(ContactInfo contactInfo);
		public void onContactCancel();
	}

	private ContactListAdapter mListAdapter;
	/**
	 * Null in the contacts tab; set in picker mode.
	 */
	private OnContactSelectListener mSelectListener = null;
	/**
	 * Read from the picker's intent extra; when true, starred contacts are left out of the result.
	 */
	private boolean mNoFavorite = false;
	/**
	 * Kept lower-case, as ContactInfo.machSearch compares lower-case tokens.
	 */
	private String mSearchFilter = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		// A new view has an empty search widget.
		mSearchFilter = "";

		// The host decides the mode, and the intent extra is read only in picker mode.
		if (getActivity() instanceof OnContactSelectListener)
		{
			mSelectListener = (OnContactSelectListener)getActivity();
			mNoFavorite = getActivity().getIntent().getBooleanExtra(ContactSelectActivity.REQ_DISPLAY_NOFAVORITE, false);
		}

		ActionBarCustom actionBar = (ActionBarCustom)view.findViewById(R.id.actionBarSearch);
		// The picker's activity has its own bar with the back item.
		if (mSelectListener == null)
			actionBar.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, 0);
		actionBar.getContentContiner().setPadding(AppContext.getResDimension(R.dimen.margin_large), 0, 0, 0);
		actionBar.setOnActionBarListener(this);

		SearchWidget searchWidget = actionBar.addSearchWidget();
		searchWidget.setOnActionSerachListener(this);
		searchWidget.setQueryHint(R.string.query_hint_contact_number);

		// The picker rows have no actions; a tap selects the contact.
		if (mSelectListener == null)
			mActionListener = new IActionListener(getBaseActivity(), QuickActionView.QuickActionType.CONTACT, ActionDlg.ActionDlgType.CONTACT, ActionDlg.ActionDlgType.UNKNOWN);

		// The third argument tells the adapter whether it is in picker mode.
		mListAdapter = new ContactListAdapter(inflater, mActionListener, mSelectListener != null);
		ListView list = (ListView)view.findViewById(R.id.listContacts);
		list.setAdapter(mListAdapter);
		list.setOnScrollListener(mListAdapter);
		if (mSelectListener != null)
		{
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// The tapped row's ContactInfo goes to the host activity.
					mSelectListener.onContactSelect(mListAdapter.getItem(position));
				}
			});
		}

		// Queues a type 1 refresh, the type that reloads the list.
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);

		return view;
	}

	@Override
	protected void refreshData(int type)
	{
		if (mStatus.isRefresh(type))
		{
			// Refreshes of other types are marked done without any work.
			if (type == BroadcastMessage.RefreshType.CONTACTS)
				updateResult();
			mStatus.refreshDone(type);
		}
	}

	@Override
	public void refreshView()
	{
		if (mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
	}

	private void updateResult()
	{
		// A copy: the manager clears its own list when it rebuilds the contacts.
		ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
		// The manager filters by the lower-case search text; the favorite exclusion is applied
		// here on top.
		for (ContactInfo contactInfo : ContactManager.instance().getContactList(mSearchFilter))
		{
			// Example: in picker mode with the no-favorite extra, a starred contact fails
			// !contactInfo.mIsStared and is skipped; in every other case each contact is kept.
			if (!mNoFavorite || !contactInfo.mIsStared)
				result.add(contactInfo);
		}
		mListAdapter.updateResult(result, mSearchFilter);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSearch(String search)
	{
		// Null counts as an empty search; lowering before the compare means a change of case alone
		// does not rebuild the list.
		search = (search == null) ? "" : search.toLowerCase();
		if (!mSearchFilter.equals(search))
		{
			mSearchFilter = search;
			updateResult();
		}
	}

	@Override
	public boolean onActionBarItemClick(int id, View view)
	{
		// Only the menu item is handled; other ids return false so the caller can deal with them.
		boolean handled = true;
		switch (id)
		{
		case ActionBarCustom.ItemBarId.MENU:
			getBaseActivity().showPopupMenu(PopupMenuView.newPopupContactsMain(getBaseActivity()), view, this);
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public PopupMenuView getOptionsMenu()
	{
		// The same popup as the bar's menu item, built fresh on each call.
		return PopupMenuView.newPopupContactsMain(getBaseActivity());
	}
}
