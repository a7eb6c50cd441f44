/*
 * Fills the contact header from stored ContactDetailsInfo. setData only keeps the details;
 * updateInfo writes the views when refreshData runs for a pending refresh, queued as the view is
 * created. Each of three doughnut views shows a direction icon and the contact's count against the
 * total for that direction, drawn in that direction's theme color.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;
import com.elvefen.unlimitedcalllog.view.DoughnutView;

/**
 * Header of the contact details: photo, name, number and the contact's share of all incoming,
 * outgoing and missed logs.
 */
public final class ContactInfoFragment extends BaseFragment {

	private ContactDetailsInfo mContactDetails = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_info, container, false);
		// The header is filled by the refresh that follows, once the details are loaded.
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
		return view;
	}

	/**
	 * Only stores the details; the views show them on the next refresh.
	 */
	public final void setData(ContactDetailsInfo details) {
		mContactDetails = details;
	}

	@Override
	protected void refreshData(int type) {
		// Runs once per pending refresh; refreshDone clears it so later calls of the same type
		// skip the work.
		if (mStatus.isRefresh(type)) {
			updateInfo();
			mStatus.refreshDone(type);
		}
	}

	private void updateInfo() {
		View view = getView();
		// Nothing is written until both the details and the view exist.
		if (mContactDetails != null && view != null) {
			String name = mContactDetails.getContactName();
			String number = mContactDetails.getNumber();
			((ImageView) view.findViewById(R.id.contactInfoImage)).setImageDrawable(ContactImageManager.instance()
					.getContactImage(view.getContext(), mContactDetails.getContactInfo().mPhotoId, true));
			((TextView) view.findViewById(R.id.contactInfoName)).setText(name);
			// Without a contact the name already is the number.
			((TextView) view.findViewById(R.id.contactInfoNumber)).setText(TextUtils.equals(name, number) ? "" : number);

			ContactDetailsInfo.Statistics info = mContactDetails.getStatistics();
			setDoughnut(view.findViewById(R.id.contactInfoIncoming), LogInfo.LogDirection.INCOMING, R.attr.color_callin, info.mTotalIncoming,
					info.mNumberPhonesIncoming + info.mNumberMessagesIncoming);
			setDoughnut(view.findViewById(R.id.contactInfoOutgoing), LogInfo.LogDirection.OUTGOING, R.attr.color_callout, info.mTotalOutgoing,
					info.mNumberPhonesOutgoing + info.mNumberMessagesOutgoing);
			// Missed counts only phone logs, while incoming and outgoing add phones and messages.
			setDoughnut(view.findViewById(R.id.contactInfoMissed), LogInfo.LogDirection.MISSED, R.attr.color_callmissed, info.mTotalMissed,
					info.mNumberPhonesMissed);
		}
	}

	/**
	 * Looks up the icon and the doughnut inside the given child view, so the three headers share
	 * the same ids; total and number go to the DoughnutView together with the color resolved from
	 * the theme attribute.
	 */
	private void setDoughnut(View view, int direction, int colorAttr, int total, int number) {
		((ImageView) view.findViewById(R.id.doughnutImage)).setImageDrawable(ThemeUtils.instance().getCallDirection(view.getContext(), direction));
		((DoughnutView) view.findViewById(R.id.doughnutView)).updateDrawNumber(total, number,
				ThemeUtils.instance().getColorAttribute(view.getContext(), colorAttr));
	}
}
