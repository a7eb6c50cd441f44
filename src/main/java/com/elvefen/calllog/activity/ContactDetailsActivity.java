/*
 * Shows one contact's details, with history and statistics tabs under an info fragment. A single
 * ContactDetailsInfo is built from the number in the starting intent and restricted to that
 * contact's statistics, and all three fragments share it. refreshData reloads it, sets the action
 * bar title and notifies whichever fragments exist. Tab fragments are created on first selection
 * and reused afterwards. Tab switches are ignored between onSaveInstanceState and onResume.
 */
package com.elvefen.calllog.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.elvefen.calllog.R;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.controls.ActionBarCustom;
import com.elvefen.calllog.controls.TabHeaderBase;
import com.elvefen.calllog.controls.TabHeaderContact;
import com.elvefen.calllog.data.ContactDetailsInfo;
import com.elvefen.calllog.fragment.BaseFragment;
import com.elvefen.calllog.fragment.ContactHistoryFragment;
import com.elvefen.calllog.fragment.ContactInfoFragment;
import com.elvefen.calllog.fragment.StatisticsFragment;
import com.elvefen.calllog.util.ExceptionHandling;

/**
 * Activity showing log details.
 */
public class ContactDetailsActivity extends BaseActivity implements TabHeaderBase.OnTabListener
{
	/**
	 * Intent extra key for the number string set by BaseActivity.startActivityContactDetails.
	 */
	public static final String REQ_LOG_NUMBER = "elvefen.LOG_NUMBER";
	
	/** Info, Statistics and History fragment */
	private ContactInfoFragment mInfoFragment = null;
	private ContactHistoryFragment mHistoryFragment = null;
	private StatisticsFragment mStatisticsFragment = null;

	/** Contact details info */
	private ContactDetailsInfo mContactDetailInfo = null;
	
	/** Header view */
	private TabHeaderContact mTabHeader = null;
	
	/** true between onSaveInstanceState() and onResume().
	 * Used to skip fragment transactions */
	private boolean mSaveInstance = false;
	
	/** Last selected tab */
	private int mSelectedTab = -1;
	
	/** Selected fragment to display data in */
	private BaseFragment mSelectedFragment = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// create empty details and set request information
		mContactDetailInfo = new ContactDetailsInfo();
		
		// statistics restricted to this contact
		mContactDetailInfo.setStatisticsForContact(true);
		// A missing extra yields null, which is passed to setData as is.
		String number = getIntent().getStringExtra(REQ_LOG_NUMBER);
		mContactDetailInfo.setData(number);

		// initialize data
		setContentView(R.layout.activity_contact_details);
		// initView runs after setContentView so the action bar can be found.
		initView();		
		
		// Header bar listener
		mTabHeader = (TabHeaderContact)findViewById(R.id.tabHeaderContact);
		mTabHeader.setOnTabListener(this);
		// Tab 20 is the history tab in onItemClick. The listener is attached before the tab is
		// selected.
		mTabHeader.selectTabId(20);
		
		// data available
		mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		
		// Create any resources that may depend on this Fragment.
		if (ContactInfoFragment.class.isInstance(fragment)) {
			// The info fragment is not created in this class. It is captured when the framework
			// attaches it and is handed the shared details object.
			mInfoFragment = (ContactInfoFragment)fragment;
			mInfoFragment.setData(mContactDetailInfo);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Set before the state is saved. Until onResume, a fragment commit would throw
		// IllegalStateException, so onItemClick ignores tab changes.
		mSaveInstance = true;
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Cleared after super.onResume, whose refresh replay has already run.
		mSaveInstance = false;
	}	
	
	@Override
	protected final void refreshData(int refresh) 
	{
		// Nothing happens unless mStatus reports this type as due. refreshDone is called only
		// after the reload and the notifications.
		if (mStatus.isRefresh(refresh))
		{
			mContactDetailInfo.refresh();
			
			((ActionBarCustom)findViewById(R.id.actionBar))
				.setTitleText(mContactDetailInfo.getContactName());
			
			// notfiy header and all lists
			if (null != mInfoFragment)
				mInfoFragment.onDataRefresh(refresh);
			// Tabs never selected have null fragments and are skipped. They are given the same
			// details object when they are created.
			if (null != mStatisticsFragment)
				mStatisticsFragment.onDataRefresh(refresh);
			if (null != mHistoryFragment)
				mHistoryFragment.onDataRefresh(refresh);
			
			mStatus.refreshDone(refresh);
		}
	}	
	
	@Override
	protected final void refreshView() 
	{
		// Only the history fragment has a view refresh.
		if (null != mHistoryFragment)
			mHistoryFragment.refreshView();
	}

	
	private void replaceFragment(BaseFragment fragment, final boolean left)
	{
		try {
			// Replace whatever is in the fragment container view with this fragment
			getFragmentManager().beginTransaction()
                .replace(R.id.containerTabFragment, fragment)
                .commit();
			
			// The selected fragment is recorded only after commit returns. If an exception is
			// thrown, the previous fragment stays recorded.
			mSelectedFragment = fragment;
		}catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}		
	}
	
	@Override
	public void onItemClick(int tabId) 
	{			
		// Selecting the current tab again does nothing. For example, after tab 20 a second 20 is
		// ignored, while 21 creates the statistics fragment once and swaps it in.
		if (!mSaveInstance && mSelectedTab != tabId) {
			switch (tabId) {
			case 20:
				if (null == mHistoryFragment) {
					mHistoryFragment = new ContactHistoryFragment();
					mHistoryFragment.setData(mContactDetailInfo);	
				}
				replaceFragment(mHistoryFragment, true);
				break;
			case 21:
				if (null == mStatisticsFragment) {
					mStatisticsFragment = new StatisticsFragment();
					mStatisticsFragment.setData(mContactDetailInfo);
				}
				replaceFragment(mStatisticsFragment, false);
				break;
			}
			// Any other id still becomes mSelectedTab without changing the shown fragment.
			mSelectedTab = tabId;
		}
	}
}
