/*
 * Base fragment that records its visibility in a RefreshStatus and asks for contact and log
 * refreshes each time it resumes. Broadcast refresh requests go to onDataRefresh, which calls
 * refreshData only when mStatus allows it; subclasses override refreshData and must call
 * mStatus.refreshDone for each type they handle. Popup menu clicks go to the hosting BaseActivity
 * unless a subclass handles them first.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.activity.BaseActivity;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.data.RefreshStatus;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;

public class BaseFragment extends Fragment implements PopupMenuView.OnPopupMenuListener
{
	protected IActionListener mActionListener = null;
	protected RefreshStatus mStatus = new RefreshStatus();
	
	public BaseActivity getBaseActivity()
	{
		return (BaseActivity)getActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Visibility is set before the refresh calls below, so mStatus already sees the fragment
		// as visible when they run.
		mStatus.setIsVisible(true);
		
		refreshData(BroadcastMessage.RefreshType.CONTACTS);
		refreshData(BroadcastMessage.RefreshType.LOGS);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mStatus.setIsVisible(false);
	}

	@Override
	public void onDestroy()
	{
		if (mActionListener != null)
		{
			mActionListener.cleanUp();
			mActionListener = null;
		}
		super.onDestroy();
	}
	
	public void onDataRefresh(int refreshType)
	{
		// When mStatus returns false, nothing refreshes now, and the next onResume covers both
		// types.
		if (mStatus.onDataRefresh(refreshType))
		{
			refreshData(refreshType);
		}
	}
	
	protected void refreshData(int refreshType)
	{
		// base class doesn't have anything to refresh
		mStatus.refreshDone(refreshType);
	}
	
	public void refreshView()
	{
		// base class doesn't have anything to refresh
	}
	
	public boolean onBackPressed()
	{
		// default implementation does not need to handle back press
		return false;
	}
	
	protected void showDialog(DialogBase dialog)
	{
		if (dialog != null)
		{
			// An empty tag is passed, so the dialog cannot be found again by tag.
			dialog.show(getActivity().getSupportFragmentManager(), "");
		}
	}
	
	public PopupMenuView getOptionsMenu()
	{
		return null;
	}

	@Override
	public boolean onMenuItemClick(int itemId, View master)
	{
		BaseActivity activity = getBaseActivity();
		// A detached fragment has no activity, so the click reports unhandled instead of throwing.
		return (activity != null) && activity.onMenuItemClick(itemId, master);
	}
}
