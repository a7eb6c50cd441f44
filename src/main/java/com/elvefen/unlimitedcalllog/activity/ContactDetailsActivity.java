/*
 * Shows details for the number passed in REQ_LOG_NUMBER: an info fragment plus history and
 * statistics tabs swapped into a container. One ContactDetailsInfo is built in onCreate and handed
 * to each fragment. refreshData reloads it, updates the action bar title and forwards the refresh
 * type to every fragment that exists. Tab fragments are created on first selection and reused
 * afterwards, and tab switches are ignored between onSaveInstanceState and the next resume.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.TabHeaderBase;
import com.elvefen.unlimitedcalllog.controls.TabHeaderContact;
import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.fragment.BaseFragment;
import com.elvefen.unlimitedcalllog.fragment.ContactHistoryFragment;
import com.elvefen.unlimitedcalllog.fragment.ContactInfoFragment;
import com.elvefen.unlimitedcalllog.fragment.StatisticsFragment;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public class ContactDetailsActivity extends BaseActivity implements TabHeaderBase.OnTabListener {

	/**
	 * Intent extra key for the number; if the extra is missing, setData receives null.
	 */
	public static final String REQ_LOG_NUMBER = "elvefen.LOG_NUMBER";

	private ContactInfoFragment mInfoFragment = null;
	private ContactHistoryFragment mHistoryFragment = null;
	private StatisticsFragment mStatisticsFragment = null;

	private ContactDetailsInfo mContactDetailInfo = null;

	private TabHeaderContact mTabHeader = null;

	private boolean mSaveInstance = false;
	/**
	 * Starts as UNKNOWN so the first tab selection never matches the current tab and always loads
	 * a fragment.
	 */
	private int mSelectedTab = TabHeaderBase.ItemTabId.UNKNOWN;
	private BaseFragment mSelectedFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContactDetailInfo = new ContactDetailsInfo();
		mContactDetailInfo.setStatisticsForContact(true);
		String number = getIntent().getStringExtra(REQ_LOG_NUMBER);
		mContactDetailInfo.setData(number);
		setContentView(R.layout.activity_contact_details);
		initView();
		mTabHeader = (TabHeaderContact) findViewById(R.id.tabHeaderContact);
		mTabHeader.setOnTabListener(this);
		mTabHeader.selectTabId(TabHeaderContact.ItemTabId.HISTORY);
		// Reports both data types to mStatus as a broadcast would, so the refreshData calls from
		// the base onResume can load the details.
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		//Pass contact data to the info fragment
		if (ContactInfoFragment.class.isInstance(fragment)) {
			mInfoFragment = (ContactInfoFragment) fragment;
			mInfoFragment.setData(mContactDetailInfo);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//No fragment change after the state is saved
		mSaveInstance = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fragment transactions are allowed again once the activity is resumed.
		mSaveInstance = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void refreshData(int refreshType) {
		// Reloads only when mStatus reports this type pending, and refreshDone at the end marks it
		// handled.
		if (mStatus.isRefresh(refreshType)) {
			mContactDetailInfo.refresh();
			((ActionBarCustom) findViewById(R.id.actionBar)).setTitleText(mContactDetailInfo.getContactName());
			// Fragments not created yet are skipped; they get the current data through setData
			// when they are made.
			if (mInfoFragment != null) mInfoFragment.onDataRefresh(refreshType);
			if (mStatisticsFragment != null) mStatisticsFragment.onDataRefresh(refreshType);
			if (mHistoryFragment != null) mHistoryFragment.onDataRefresh(refreshType);
			mStatus.refreshDone(refreshType);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void refreshView() {
		// Only the history fragment has a view refresh here.
		if (mHistoryFragment != null) {
			mHistoryFragment.refreshView();
		}
	}

	/**
	 * Replace the current fragment with new
	 *
	 * @param fragment
	 * @param animLeft Show animation left
	 */
	private void replaceFragment(BaseFragment fragment, boolean animLeft) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// A slide animation runs only when an existing tab is replaced; the first fragment
			// fades in. History slides in from the left and statistics from the right.
			if (mSelectedFragment != null) {
				if (animLeft) {
					fragmentTransaction.setCustomAnimations(R.anim.enter_left, R.anim.exit_right);
				} else {
					fragmentTransaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_left);
				}
			} else {
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			}
			// commit after the state is saved would throw IllegalStateException, which is why
			// onItemClick checks mSaveInstance first.
			fragmentTransaction.replace(R.id.containerTabFragment, fragment).commit();
			mSelectedFragment = fragment;
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	@Override
	public void onItemClick(int itemTabId) {
		// Ignored after the state is saved and when the chosen tab is already showing.
		if ((!mSaveInstance) && (mSelectedTab != itemTabId)) {
			switch (itemTabId) {
				case TabHeaderContact.ItemTabId.HISTORY:
					if (mHistoryFragment == null) {
						mHistoryFragment = new ContactHistoryFragment();
						mHistoryFragment.setData(mContactDetailInfo);
					}
					replaceFragment(mHistoryFragment, true);
					break;
				case TabHeaderContact.ItemTabId.STATISTICSS:
					if (mStatisticsFragment == null) {
						mStatisticsFragment = new StatisticsFragment();
						mStatisticsFragment.setData(mContactDetailInfo);
					}
					replaceFragment(mStatisticsFragment, false);
					break;
			}
			// Recorded even for ids no case handles, so selecting the same id again does nothing.
			mSelectedTab = itemTabId;
		}
	}

}
