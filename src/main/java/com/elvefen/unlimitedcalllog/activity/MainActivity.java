/*
 * Hosts the dialer, contacts, favorites and call log tabs as fragments that are swapped into one
 * container when the tab header reports a click. Each fragment is created on its first selection
 * and kept in a field, so later switches reuse it and data refreshes reach only fragments that
 * already exist. On destroy the activity saves either the open tab or a fixed tab chosen in
 * settings, and onCreate selects the saved tab. Numbers meant for the dialer go in through
 * addNumberToDialer and come out once through getDialNumber; a number returned from contact
 * details waits in mDialNumberResume until onResume.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.controls.TabHeaderBase;
import com.elvefen.unlimitedcalllog.controls.TabHeaderMain;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;
import com.elvefen.unlimitedcalllog.fragment.BaseFragment;
import com.elvefen.unlimitedcalllog.fragment.CallLogFragment;
import com.elvefen.unlimitedcalllog.fragment.ContactsFragment;
import com.elvefen.unlimitedcalllog.fragment.DialerFragment;
import com.elvefen.unlimitedcalllog.fragment.FavoritesFragment;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.service.MonitorService;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public class MainActivity extends BaseActivity implements TabHeaderBase.OnTabListener
{
	/**
	 * Intent extra key under which a contact details result hands back a number to put in the
	 * dialer.
	 */
	public final static String			RES_DIAL_NUMBER				= "elvefen.RES_DIAL_NUMBER";
	
	/**
	 * True from onSaveInstanceState until the next onResume. While it is set, onItemClick ignores
	 * tab clicks, because the support library throws if a fragment transaction is committed after
	 * state is saved.
	 */
	private boolean						mSaveInstance				= false;

	private TabHeaderMain 				mTabHeader;
	/**
	 * Compared with each clicked id to skip reselecting the current tab and to choose the slide
	 * direction; it is also what onDestroy saves.
	 */
	private int							mSelectedTab				= TabHeaderBase.ItemTabId.UNKNOWN;

	
	
	private DialerFragment				mDialerFragment				= null;
	private ContactsFragment			mContactsFragment			= null;
	private FavoritesFragment			mFavoritesFragment			= null;
	private CallLogFragment				mLogFragment				= null;
	private BaseFragment				mSelectedFragment			= null;

	/**
	 * Number waiting for the dialer; getDialNumber hands it out once and then clears it.
	 */
	private String						mDialNumber					= null;
	/**
	 * Number from a contact details result. It is held until onResume because the result arrives
	 * while mSaveInstance still blocks tab switches.
	 */
	private String						mDialNumberResume			= null;
	
	private boolean						mShowEvaluation				= false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// start monitoring services
		Intent vService = new Intent(this, MonitorService.class);
		startService(vService);

		// initialize tabbuttons
		mTabHeader = (TabHeaderMain) findViewById(R.id.tabHeaderMain);
		
		mTabHeader.setOnTabListener(this);
		// Falls back to the LOG tab when no last tab has been saved yet.
		int openTabId = AppPrefereces.getIntPref(AppPrefereces.PrefKey.TAB_OPEN_LAST, TabHeaderMain.ItemTabId.LOG);
		
		mTabHeader.selectTabId(openTabId);

		mShowEvaluation = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		mSaveInstance = true;
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		mSaveInstance = false;

		// mSaveInstance was cleared just above, so the tab switch inside addNumberToDialer is not
		// blocked. Clearing the pending number afterwards stops it from being added again on the
		// next resume.
		if( mDialNumberResume != null )
		{
			addNumberToDialer(mDialNumberResume);
			mDialNumberResume = null;
		}
		
		if( mShowEvaluation )
		{
			DialogBase dlg = new DialogBase();
			dlg.setTitle(R.string.evaluation_title);
			dlg.setContentText(R.string.evaluation_description);
			dlg.setPositiveText(R.string.dialog_ok);
			dlg.show(getSupportFragmentManager(), "");
			mShowEvaluation = false;
		}
	}
	
	@Override
	protected final void refreshData(int refreshType)
	{
		
		// Fragments that were never opened are skipped. refreshDone marks this refresh type as
		// handled once the existing fragments have been told.
		if( mStatus.isRefresh(refreshType) )
		{
			if( mDialerFragment != null )
				mDialerFragment.onDataRefresh(refreshType);
			if( mContactsFragment != null )
				mContactsFragment.onDataRefresh(refreshType);
			if( mFavoritesFragment != null )
				mFavoritesFragment.onDataRefresh(refreshType);
			if( mLogFragment != null )
				mLogFragment.onDataRefresh(refreshType);
			
			mStatus.refreshDone(refreshType);
		}
	}
	
	@Override
	protected final void refreshView()
	{
		if( mContactsFragment != null )
			mContactsFragment.refreshView();
		
		if( mLogFragment != null )
			mLogFragment.refreshView();
	}

	@Override
	protected void onDestroy()
	{
		// remember selected state
		int settingOpenTab = AppPrefereces.getIntPref(AppPrefereces.PrefKey.TAB_OPEN_SETTING, TabHeaderMain.ItemTabId.LOG);
		// When TAB_OPEN_SETTING is -1, the tab open now is remembered. Any other value, such as
		// one picked in settings, replaces it, so the next start opens that fixed tab.
		if( settingOpenTab != -1 )
			mSelectedTab = settingOpenTab;
		AppPrefereces.setIntPref(AppPrefereces.PrefKey.TAB_OPEN_LAST, mSelectedTab);

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// The shown fragment gets the press first; true means it consumed it and the activity
		// stays open.
		if( mSelectedFragment != null && mSelectedFragment.onBackPressed() )
			return;
		
		super.onBackPressed();
	}
	
	private void replaceFragment(BaseFragment fragment, boolean animLeft)
	{
		try
		{

			// initialize fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// The first fragment shown fades in. Later switches slide, with animLeft choosing
			// between the enter_left/exit_right and enter_right/exit_left pairs.
			if( mSelectedFragment != null )
			{
				if( animLeft )
					fragmentTransaction.setCustomAnimations(R.anim.enter_left, R.anim.exit_right);
				else
					fragmentTransaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_left);
			}
			else
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			
			// If building or committing the transaction throws, ExceptionHandling receives the
			// exception and mSelectedFragment keeps the previous fragment.
			fragmentTransaction.replace(R.id.containerFragment, fragment).commit();
			mSelectedFragment = fragment;
		}
		catch( Exception ex )
		{
			ExceptionHandling.handleException(ex);
		}
	}
	

	@Override
	public void onItemClick(int itemTabId)
	{
		if( mSaveInstance || mSelectedTab == itemTabId )
			return;

		// DIALER always passes true and LOG always passes false. For CONTACTS and FAVORITES,
		// coming from a tab with a lower id passes false, while coming from a higher id keeps
		// true.
		boolean animateLeft = true;

		switch (itemTabId)
		{
			case TabHeaderMain.ItemTabId.DIALER:
			{
				if (mDialerFragment == null)
					mDialerFragment = new DialerFragment();

				replaceFragment(mDialerFragment, animateLeft);
			}
			break;

			case TabHeaderMain.ItemTabId.CONTACTS:
			{
				if (mContactsFragment == null)
					mContactsFragment = new ContactsFragment();

				// animate direction
				if (mSelectedTab < TabHeaderMain.ItemTabId.CONTACTS)
					animateLeft = false;

				replaceFragment(mContactsFragment, animateLeft);
			}
			break;

			case TabHeaderMain.ItemTabId.FAVORITES:
			{
				if (mFavoritesFragment == null)
					mFavoritesFragment = new FavoritesFragment();

				// animate direction
				if (mSelectedTab < TabHeaderMain.ItemTabId.FAVORITES)
					animateLeft = false;

				replaceFragment(mFavoritesFragment, animateLeft);
			}
			break;

			case TabHeaderMain.ItemTabId.LOG:
			{
				if (mLogFragment == null)
					mLogFragment = new CallLogFragment();

				replaceFragment(mLogFragment, false);
			}
			break;
		}

		// Updated even for an id that no case matches, although no fragment changes in that case.
		mSelectedTab = itemTabId;
	}

	@Override
	protected PopupMenuView getOptionsMenu()
	{
		// The menu belongs to whichever fragment is shown, and is null before any fragment has
		// been selected.
		return (mSelectedFragment != null) ? mSelectedFragment.getOptionsMenu() : null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// add contact
				case RQS_SELECT_CONTACT_SPEEDDIAL:
				{
					String contactNumber = data.getStringExtra(ContactSelectActivity.RES_PHONE_NUMBER);
					int dialKey = data.getIntExtra(ContactSelectActivity.RES_EXTRA_INT, -1);
					// Both extras must be present; the -1 default marks a missing key, so only
					// keys 0 and up are stored.
					if( !TextUtils.isEmpty(contactNumber) && dialKey >= 0 )
						AppPrefereces.setSpeedDialNumber(dialKey, contactNumber);
				}
				break;
			
				// add to favorite
				case RQS_SELECT_CONTACT_FAVORITE:
				{
					int contactId = data.getIntExtra(ContactSelectActivity.RES_CONTACT_ID, ContactInfo.NO_CONTACT_ID);
					if( contactId != ContactInfo.NO_CONTACT_ID )
					{
						ContactManager.instance().updateContactFavorite(contactId, true);
						// The favorites list is refreshed directly only if it has already been
						// built.
						if( mFavoritesFragment != null )
							mFavoritesFragment.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);
					}
					break;
				}
				
				// select number for entry
				case RQS_VIEW_CONTACT_DETAILS:
				{
					String dialNumber = data.getStringExtra(RES_DIAL_NUMBER);
					if( !TextUtils.isEmpty(dialNumber) )
					{
						mDialNumberResume = dialNumber;
					}
					break;
				}
			}
		}
	}
	
	
	public String getDialNumber()
	{
		// Read-and-clear: a second call returns null until addNumberToDialer sets a number again.
		String dialNumber = mDialNumber;
		mDialNumber = null;
		return dialNumber;
	}
	
	public void addNumberToDialer(String number)
	{
		// The number is stored before the tab switch so it is already in place when the dialer tab
		// is selected.
		mDialNumber = number;
		mTabHeader.selectTabId(TabHeaderMain.ItemTabId.DIALER);
	}
	
	
	private final void showEvaluation()
	{
		try
		{
			// The counter goes up by one on each call, and the dialog is flagged when the count
			// before the increment is a multiple of ten. Counts 0, 10 and 20 show it; counts 1 to
			// 9 do not. onResume then shows the dialog once and clears the flag.
			int lOpenCount = AppPrefereces.getIntPref(AppPrefereces.PrefKey.EVALUATION_COUNT, 0);
			if( (lOpenCount % 10) == 0 )
			{
				mShowEvaluation = true;
			}
			AppPrefereces.setIntPref(AppPrefereces.PrefKey.EVALUATION_COUNT, lOpenCount + 1);
		}
		catch( Exception ex )
		{
			// Any failure clears the flag, so no dialog is shown.
			mShowEvaluation = false;
			ExceptionHandling.handleException(ex);
		}
	}
}
