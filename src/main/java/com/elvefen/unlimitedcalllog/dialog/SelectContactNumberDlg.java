/*
 * Shows one contact's phone numbers as tappable rows, reusing the action dialog layout with its
 * call and SMS entries hidden. setContact supplies the contact before the dialog is shown.
 * onCreateView adds one row for the primary number and then one row for each other number,
 * skipping empty ones. Tapping a row passes the contact id, name and chosen number to the
 * listener, then closes the dialog. The listener has to be set through
 * setOnDialerSearchResultListener before a tap; without it the dialog still closes but reports
 * nothing.
 */
package com.elvefen.unlimitedcalllog.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.ContactInfo;

public class SelectContactNumberDlg extends DialogBase
{
	/**
	 * Creates the dialog for one contact. A dialog that the system recreates has lost its contact
	 * and listener, so it closes and the contact is picked again.
	 */
	public static SelectContactNumberDlg newInstance(ContactInfo result)
	{
		final SelectContactNumberDlg frag = new SelectContactNumberDlg();
		frag.setContact(result);
		return frag;
	}
	
	public interface OnSelectContactNumberListener
	{
		public void onSelectContactNumberResult(int id, String name, String phoneNumber);
	}
	
	public void setOnDialerSearchResultListener(OnSelectContactNumberListener listener)
	{
		mListener = listener;
	}
	
	protected ContactInfo mContactSerachInfo = null;
	
	protected void setContact(ContactInfo result)
	{
		mContactSerachInfo = result;
	}
	
	private OnSelectContactNumberListener mListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mContactSerachInfo == null)
		{
			setShowsDialog(false);
			dismiss();
			return null;
		}
		View rootView = createView(inflater, container);
		
		final View layout = inflater.inflate(R.layout.dialog_actions, getContentView(rootView), true);
		final LinearLayout actionItems = (LinearLayout) layout.findViewById(R.id.dlgActionItems);
		
		actionItems.findViewById(R.id.dlgActionCall).setVisibility(View.GONE);
		actionItems.findViewById(R.id.dlgActionSms).setVisibility(View.GONE);
		
		// createNumberView returns null for an empty primary number, so a contact with only other
		// numbers shows no blank first row.
		View primaryView = createNumberView(inflater, actionItems, mContactSerachInfo.mPrimaryNumber);
		if (primaryView != null)
			actionItems.addView(primaryView);
		
		// mOtherNumbers must not be null; its rows follow the primary row in list order, and a
		// duplicate number gets its own row.
		for (String phoneNumber : mContactSerachInfo.mOtherNumbers)
		{
			View numberView = createNumberView(inflater, actionItems, phoneNumber);
			if (numberView != null)
				actionItems.addView(numberView);
		}
		
		return rootView;
	}
	
	protected View createNumberView(LayoutInflater inflater, ViewGroup parent, final String phoneNumber)
	{
		View actionItemView = null;

		// Null and empty strings both fail this check, so the method returns null and the caller
		// adds nothing.
		if (!TextUtils.isEmpty(phoneNumber))
		{
			actionItemView = inflater.inflate(R.layout.view_dlgaction_item, parent, false);
			((TextView) actionItemView.findViewById(R.id.dlgActionItemText)).setText(phoneNumber);
			actionItemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mListener != null)
					{
						mListener.onSelectContactNumberResult(mContactSerachInfo.mContactId, mContactSerachInfo.mContactName, phoneNumber);
					}
					// Dismissal runs whether or not a listener is set, so any tap closes the
					// dialog.
					getDialog().dismiss();
				}
			});
		}

		return actionItemView;
	}
}
