/*
 * Shows one contact's call logs in a list. The details arrive through setData, and the list picks
 * them up only when refreshData runs for a pending refresh, which onCreateView queues. Row clicks
 * and the adapter's own actions go through one shared IActionListener.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.adapter.HistoryListAdapter;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.QuickActionView;
import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;

/**
 * The logs of one contact. A row opens the call log action dialog; its Dial returns the number
 * to the dialer through IActionListener.
 */
public final class ContactHistoryFragment extends BaseFragment {

	private ContactDetailsInfo mContactDetails = null;
	private HistoryListAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_history, container, false);

		// Created once and reused when the view is recreated, so every new adapter shares the same
		// listener.
		if (mActionListener == null) {
			mActionListener = new IActionListener(getBaseActivity(), QuickActionView.QuickActionType.UNKNOWN, ActionDlg.ActionDlgType.CALL_LOG, ActionDlg.ActionDlgType.CALL_LOG);
		}
		mAdapter = new HistoryListAdapter(inflater, mActionListener);
		ListView list = (ListView) view.findViewById(R.id.listContactHistory);
		list.setAdapter(mAdapter);
		// Rows that are no SwipeViewGroup report their click here.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's LogInfo is turned into ActionData and handed to the listener as a
				// swipe click.
				mActionListener.onSwipeClick(ActionData.fromLogInfo(mAdapter.getItem(position)));
			}
		});

		mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
		return view;
	}

	/**
	 * Only stores the details; the list shows them on the next refresh.
	 */
	public final void setData(ContactDetailsInfo details) {
		mContactDetails = details;
	}

	@Override
	protected void refreshData(int type) {
		// Works only while a refresh of this type is pending, and marks it done so repeated calls
		// do nothing.
		if (mStatus.isRefresh(type)) {
			if (mAdapter != null) {
				// Without details the adapter is given null.
				mAdapter.updateResult(mContactDetails == null ? null : mContactDetails.getCallLogs());
			}
			refreshView();
			mStatus.refreshDone(type);
		}
	}

	@Override
	public void refreshView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
