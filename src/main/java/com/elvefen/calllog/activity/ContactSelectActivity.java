/*
 * Lets the caller pick a contact and returns the choice through setResult. The starting intent
 * says whether a phone number is wanted and may carry an integer that is echoed back.
 * ContactsFragment reports a selection or a cancel through the listener. When a phone is requested
 * and the contact has several numbers, a number dialog decides; otherwise the primary number is
 * used.
 */
package com.elvefen.calllog.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.elvefen.calllog.R;
import com.elvefen.calllog.data.ContactInfo;
import com.elvefen.calllog.dialog.SelectContactNumberDlg;
import com.elvefen.calllog.fragment.ContactsFragment;

/**
 * Activity for selecting a contact.
 */
public class ContactSelectActivity extends BaseActivity 
	implements ContactsFragment.OnContactSelectListener
{
	/**
	 * REQ_ keys are read from the starting intent, and RES_ keys are written to the result intent
	 * by finishResponse.
	 */
	public static final String REQ_RESPONSE_PHONE = "elvefen.RESPONSE_PHONE";
	public static final String REQ_DISPLAY_NOFAVORITE = "elvefen.DISPLAY_NOFAVORITE";
	public static final String REQ_EXTRA_INT = "elvefen.RESPONSE_EXTRA_INT";
	public static final String RES_CONTACT_ID = "elvefen.RES_CONTACT_ID";
	public static final String RES_CONTACT_NAME = "elvefen.RES_CONTACT_NAME";
	public static final String RES_PHONE_NUMBER = "elvefen.RES_PHONE_NUMBER";
	public static final String RES_EXTRA_INT = "elvefen.RES_EXTRA_INT";
	
	/** Response a phone or contact id on finnish */
	private boolean mResponsePhone = false;
	
	/** pass extra information to be received on finish */
	private int mResponseExtraInt = -1;
	
	
	/** fragment for displaying contacts */
	ContactsFragment mContactsFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact_select);
		
		// By default no phone number is returned, and -1 means no extra integer is echoed.
		mResponsePhone = getIntent().getBooleanExtra(REQ_RESPONSE_PHONE, false);
		mResponseExtraInt = getIntent().getIntExtra(REQ_EXTRA_INT, -1);
		
		// initialize data
		initView();
	}
	
	@Override
	public void onContactSelect(ContactInfo info) {

		if (info != null) {
			// A contact with one number, or a request without a phone, returns at once with the
			// primary number.
			if (mResponsePhone && info.hasMultipleNumbers()) {
				// contact has multiple numbers: let the user choose one
				final SelectContactNumberDlg dlg = SelectContactNumberDlg.newInstance(info);
				dlg.setTitle(info.mContactName);
				dlg.setOnDialerSearchResultListener(
						new SelectContactNumberDlg.OnSelectContactNumberListener()	
						{
							@Override
							public void onSelectContactNumberResult(int contactId, String contactName, String phoneNumber) {
								// return requested values
								finishResponse(contactId, contactName, phoneNumber);
							}
						});
				dlg.show(getFragmentManager(), "");								
			}
			else
				finishResponse(info.mContactId, info.mContactName, info.mPrimaryNumber.mNumber);			
		}
	}

	@Override
	public void onContactCancel() {
		// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
		finish();
	}
	
	protected void finishResponse(int contactId, String contactName, String phone) {
		Intent intent = new Intent();

		intent.putExtra(RES_CONTACT_ID, contactId);
		intent.putExtra(RES_CONTACT_NAME, contactName);
		// -1 counts as absent, so a caller that passed -1 gets no RES_EXTRA_INT.
		if (mResponseExtraInt != -1)
			intent.putExtra(RES_EXTRA_INT, mResponseExtraInt);		
		
		// The phone is included only when requested; the favorites flow gets just the id and name.
		if (mResponsePhone)
			intent.putExtra(RES_PHONE_NUMBER, phone);

		setResult(RESULT_OK, intent);

		finish();
	}	
	
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		
		// Create any resources that may depend on this Fragment.
		if (ContactsFragment.class.isInstance(fragment)) {
			mContactsFragment = (ContactsFragment)fragment;
		}
	}

	@Override
	protected final void refreshData(int refresh) 
	{
		// Only a due refresh type is forwarded to the contacts fragment, and only then is it
		// marked done.
		if (mStatus.isRefresh(refresh))
		{		
			// notfiy header and all lists
			if (null != mContactsFragment)
				mContactsFragment.onDataRefresh(refresh);
			
			mStatus.refreshDone(refresh);
		}
	}		

}
