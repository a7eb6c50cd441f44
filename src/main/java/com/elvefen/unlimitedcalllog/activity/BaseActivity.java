/*
 * Common base for the app's activities. It applies the current theme before any view is created
 * and listens on a local broadcast channel for data refresh, task progress and contact change
 * messages. The hardware menu key opens or closes a popup options menu. On resume it restarts
 * itself if the theme id changed since creation; otherwise it marks itself visible and calls
 * refreshData for contacts and logs, which subclasses override to reload and then mark the type
 * done in mStatus. One progress dialog and one popup menu are tracked at a time, and contact
 * screens are started for results under the RQS_ codes.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.data.RefreshStatus;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.AppTheme;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public abstract class BaseActivity extends FragmentActivity implements ActionBarCustom.OnActionBarListener, PopupMenuView.OnPopupMenuListener {

	/**
	 * Request codes for startActivityForResult, so a subclass handling the result can tell which
	 * screen returned.
	 */
	public static final int RQS_SELECT_CONTACT_SPEEDDIAL = 1001;
	public static final int RQS_SELECT_CONTACT_FAVORITE = 1002;
	public static final int RQS_VIEW_CONTACT_DETAILS = 1003;

	/**
	 * Holds the theme id seen at creation, the visibility flag and the refresh bookkeeping that
	 * subclasses read through isRefresh and refreshDone.
	 */
	protected RefreshStatus mStatus = new RefreshStatus();
	protected ProgressDialog mProgressDialog = null;
	protected PopupMenuView mMenu = null;
	/**
	 * Set through setRefreshViewOnResume, then cleared and acted on once in the next onResume.
	 */
	protected boolean mRefreshViewOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate so the views created afterwards use it; the id
		// is stored so onResume can detect a later theme change.
		setTheme(AppTheme.instance().getThemeRes());
		mStatus.setThemeId(AppTheme.instance().getThemeId());
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so broadcasts are received for the whole
		// life of the activity, including while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnDataRefreshed, new IntentFilter(BroadcastMessage.ACTION_MESSAGE));
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and drops the reference so it does not outlive the window.
		hideProgressDialog(true);
		if (mOnDataRefreshed != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnDataRefreshed);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Check theme
		int themeId = AppTheme.instance().getThemeId();
		// The theme changed while the activity was away, so it finishes and restarts with the same
		// intent, and onCreate applies the new theme.
		if (themeId != mStatus.getThemeId()) {
			//Recreate activity
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		} else {
			mStatus.setIsVisible(true);
			DateTimeUtil.updateCurrentDay();
			// Each call reaches the subclass override, which in the subclasses here reloads only
			// when mStatus reports that type pending.
			refreshData(BroadcastMessage.RefreshType.CONTACTS);
			refreshData(BroadcastMessage.RefreshType.LOGS);
			if (mRefreshViewOnResume) {
				mRefreshViewOnResume = false;
				refreshView();
			}
			ContactManager.instance().buildContactInfoAsync();  //build contact info
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the activity hidden and closes any popup so no menu stays attached to a window
		// that is leaving.
		mStatus.setIsVisible(false);
		hideMenu();
	}

	/**
	 * Default only marks the type done without reloading anything; subclasses override it to
	 * update their views first.
	 */
	protected void refreshData(int refreshType) {
		mStatus.refreshDone(refreshType);
	}

	/**
	 * Hook run from onResume when mRefreshViewOnResume was set; empty by default.
	 */
	protected void refreshView() {
	}

	protected void showProgressDialog() {
		try {
			// A new dialog is created only when none exists or the last one is no longer showing;
			// the arguments are an empty title, indeterminate and cancelable.
			if ((mProgressDialog == null) || (!mProgressDialog.isShowing())) {
				mProgressDialog = ProgressDialog.show(this, "", AppContext.getResString(R.string.progress_message), true, true);
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	/**
	 * Dismisses but keeps the reference; this is the path for a task finish broadcast.
	 */
	public void hideProgressDialog() {
		try {
			if ((mProgressDialog != null) && (mProgressDialog.isShowing())) mProgressDialog.dismiss();
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	/**
	 * Hides a showing dialog; with dismiss true it also dismisses it and clears the field, as
	 * onDestroy does.
	 */
	protected void hideProgressDialog(boolean dismiss) {
		try {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) mProgressDialog.hide();
				if (dismiss) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	protected void initView() {
		//ActionBar
		ActionBarCustom actionBar = (ActionBarCustom) findViewById(R.id.actionBar);
		// Layouts without the custom action bar are allowed, and the listener is attached only
		// when one is found.
		if (actionBar != null) actionBar.setOnActionBarListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onActionBarItemClick(int itemBarId, View view) {
		boolean result = true;
		switch (itemBarId) {
			case ActionBarCustom.ItemBarId.BACK:
				finish();
				break;
			default:
				// Unknown items return false so a subclass override can handle them after calling
				// super.
				result = false;
				break;
		}
		return result;
	}

	/**
	 * Called when broadcast message is received
	 */
	private BroadcastReceiver mOnDataRefreshed = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A missing type extra defaults to -1, which matches no case and is ignored.
				int messageType = intent.getIntExtra(BroadcastMessage.ACTION_MESSAGE_EXTRA_TYPE, -1);
				switch (messageType) {
					case BroadcastMessage.MessageType.REFRESH:
						int refreshType = intent.getIntExtra(BroadcastMessage.ACTION_REFRESH_EXTRA_TYPE, -1);
						// mStatus records the refresh, and refreshData runs right away only when
						// onDataRefresh returns true.
						if (mStatus.onDataRefresh(refreshType)) {
							refreshData(refreshType);
						}
						break;
					case BroadcastMessage.MessageType.TASK:
						int taskStatus = intent.getIntExtra(BroadcastMessage.ACTION_TASK_EXTRA_STATUS, -1);
						switch (taskStatus) {
							case BroadcastMessage.TaskStatus.START:
								showProgressDialog();
								break;
							case BroadcastMessage.TaskStatus.FINISH:
								hideProgressDialog();
								break;
							default:
								break;
						}
						break;
					case BroadcastMessage.MessageType.CONTACT_CHANGED:
						ContactManager.instance().buildContactInfoAsync();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Hide the PopupMenu view
	 */
	protected void hideMenu() {
		// The reference is cleared even when the menu was already closed.
		if ((mMenu != null) && (mMenu.isShowing())) {
			mMenu.dismiss();
		}
		mMenu = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// The menu key toggles: a showing popup is closed, otherwise the subclass's
			// getOptionsMenu supplies a menu anchored at the root view. The key is consumed in
			// both cases.
			case KeyEvent.KEYCODE_MENU:
				try {
					if ((mMenu != null) && (mMenu.isShowing())) {
						mMenu.dismiss();
						mMenu = null;
					} else {
						mMenu = getOptionsMenu();
						if (mMenu != null) {
							showPopupMenu(mMenu, getWindow().getDecorView().getRootView(), this);
						}
					}
				} catch (Exception ex) {
					ExceptionHandling.handleException(ex);
				}
				break;
			default:
				result = super.onKeyUp(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 * Get the options menu of the current activity.
	 *
	 * @return PopupMenuView
	 */
	protected PopupMenuView getOptionsMenu() {
		// Returning null means the menu key does nothing; subclasses return their own menu.
		return null;
	}

	/**
	 * Show Popup menu
	 */
	public void showPopupMenu(PopupMenuView menu, View ancorView, PopupMenuView.OnPopupMenuListener listener) {
		if ((menu != null) && (ancorView != null)) {
			try {
				// Closes any current menu first so only one popup is tracked in mMenu.
				hideMenu();
				mMenu = menu;
				mMenu.setOnPopupMenuListener(listener);
				mMenu.show(ancorView);
			} catch (Exception ex) {
				ExceptionHandling.handleException(ex);
			}
		}
	}

	/**
	 * Handles the menu actions shared by all screens; ids not listed return false so subclasses
	 * can handle their own.
	 */
	@Override
	public boolean onMenuItemClick(int menuId, View ancorView) {
		boolean result = true;
		switch (menuId) {
			case PopupMenuView.MenuItemId.SPEED_DIAL:
				startActivity(new Intent(this, SpeedDialActivity.class));
				break;
			case PopupMenuView.MenuItemId.EXPORT_LOG:
				// Exports the full log list held by LogManager.
				CustomActions.actionExportCallLog(this, LogManager.instance().getLogs());
				break;
			case PopupMenuView.MenuItemId.SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case PopupMenuView.MenuItemId.ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case PopupMenuView.MenuItemId.STATISTICS:
				startActivity(new Intent(this, StatisticsActivity.class));
				break;
			case PopupMenuView.MenuItemId.ADD_TO_FAVORITES:
				startActivityFavoriteSelect();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	/**
	 * If true the view will be refreshed on the next resume
	 *
	 * @param refreshViewOnResume
	 */
	public final void setRefreshViewOnResume(boolean refreshViewOnResume) {
		mRefreshViewOnResume = refreshViewOnResume;
	}

	/**
	 * Start Activity to select Phone
	 *
	 * @param dialKey Dial key to be update
	 */
	public void startActivitySpeeddialSelect(int dialKey) {
		try {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			// Asks for a phone number in the reply and passes the dial key, which the select
			// screen sends back unchanged so the result shows which key to update.
			intent.putExtra(ContactSelectActivity.REQ_RESPONSE_PHONE, true);
			intent.putExtra(ContactSelectActivity.REQ_EXTRA_INT, dialKey);
			startActivityForResult(intent, RQS_SELECT_CONTACT_SPEEDDIAL);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	/**
	 * Start Activity to select Favorite
	 */
	public void startActivityFavoriteSelect() {
		try {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			// Only the contact is needed here, so no phone number is requested in the reply.
			intent.putExtra(ContactSelectActivity.REQ_RESPONSE_PHONE, false);
			intent.putExtra(ContactSelectActivity.REQ_DISPLAY_NOFAVORITE, true);
			startActivityForResult(intent, RQS_SELECT_CONTACT_FAVORITE);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	/**
	 * Start Activity to view Contact Details
	 *
	 * @param number contact number
	 */
	public void startActivityContactDetails(String number) {
		try {
			Intent intent = new Intent(this, ContactDetailsActivity.class);
			intent.putExtra(ContactDetailsActivity.REQ_LOG_NUMBER, number);
			startActivityForResult(intent, RQS_VIEW_CONTACT_DETAILS);
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

}
