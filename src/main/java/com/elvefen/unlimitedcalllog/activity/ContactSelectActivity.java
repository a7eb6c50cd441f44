/*
 * Lets the user pick a contact from a contacts fragment and returns it to the caller through
 * setResult. The request extras shape the reply: REQ_RESPONSE_PHONE adds a phone number and asks
 * the user to choose one when the contact has several, and REQ_EXTRA_INT is sent back unchanged.
 * Refresh broadcasts are passed on to the attached fragment.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.dialog.SelectContactNumberDlg;
import com.elvefen.unlimitedcalllog.fragment.ContactsFragment;

public class ContactSelectActivity extends BaseActivity implements ContactsFragment.OnContactSelectListener {

	public static final String REQ_RESPONSE_PHONE = "elvefen.RESPONSE_PHONE";
	public static final String REQ_EXTRA_INT = "elvefen.RESPONSE_EXTRA_INT";
	public static final String REQ_DISPLAY_NOFAVORITE = "elvefen.DISPLAY_NOFAVORITE";

	public static final String RES_PHONE_NUMBER = "elvefen.RES_PHONE_NUMBER";
	public static final String RES_CONTACT_NAME = "elvefen.RES_CONTACT_NAME";
	public static final String RES_CONTACT_ID = "elvefen.RES_CONTACT_ID";
	public static final String RES_EXTRA_INT = "elvefen.RES_EXTRA_INT";

	private boolean mResponsePhone = false;
	/**
	 * -1 means no extra was sent, so none is returned.
	 */
	private int mResponseExtraInt = -1;
	private ContactsFragment mContactsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
		mResponsePhone = getIntent().getBooleanExtra(REQ_RESPONSE_PHONE, false);
		mResponseExtraInt = getIntent().getIntExtra(REQ_EXTRA_INT, -1);
		initView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactSelect(ContactInfo contactInfo) {
		// A null selection is ignored and the screen stays open.
		if (contactInfo != null) {
			// When a number is wanted and the contact has several, a dialog picks one and its
			// callback finishes the activity; otherwise the primary number is used directly.
			if (mResponsePhone && contactInfo.hasMultipleNumbers()) {
				SelectContactNumberDlg selectContactDlg = SelectContactNumberDlg.newInstance(contactInfo);
				selectContactDlg.setTitle(contactInfo.mContactName);
				selectContactDlg.setOnDialerSearchResultListener(new SelectContactNumberDlg.OnSelectContactNumberListener() {
					@Override
					public void onSelectContactNumberResult(int contactId, String contactName, String number) {
						finishResponse(contactId, contactName, number);
					}
				});
				selectContactDlg.show(getSupportFragmentManager(), "");
			} else {
				finishResponse(contactInfo.mContactId, contactInfo.mContactName, contactInfo.mPrimaryNumber);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onContactCancel() {
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
		finish();
	}

	/**
	 * Finish with response
	 */
	protected void finishResponse(int contactId, String contactName, String number) {
		Intent response = new Intent();
		response.putExtra(RES_CONTACT_ID, contactId);
		response.putExtra(RES_CONTACT_NAME, contactName);
		// -1 is also the default read in onCreate, so a caller that sends -1 gets no RES_EXTRA_INT
		// back.
		if (mResponseExtraInt != -1) {
			response.putExtra(RES_EXTRA_INT, mResponseExtraInt);
		}
		// The number is left out of the reply when it was not requested, even though one is passed
		// in.
		if (mResponsePhone) {
			response.putExtra(RES_PHONE_NUMBER, number);
		}
		//Finish activity with response
		setResult(RESULT_OK, response);
		finish();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ContactsFragment) {
			mContactsFragment = (ContactsFragment) fragment;
		}
	}

	@Override
	protected void refreshData(int refreshType) {
		// Passes on only pending types, and marks them done even when no fragment is attached yet.
		if (mStatus.isRefresh(refreshType)) {
			if (mContactsFragment != null) {
				mContactsFragment.onDataRefresh(refreshType);
			}
			mStatus.refreshDone(refreshType);
		}
	}

}
