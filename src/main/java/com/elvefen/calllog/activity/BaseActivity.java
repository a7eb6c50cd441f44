/*
 * Common base for the app's activities. It applies the current theme and listens for local
 * broadcasts. It turns those broadcasts into data refreshes, progress dialog changes or a contact
 * rebuild, and it replays pending refreshes when the activity resumes. Subclasses override
 * refreshData, refreshView, getOptionsMenu and purchasePro. The shared RefreshStatus holds the
 * theme id, the visibility and the refresh registrations that link broadcasts to onResume. The
 * class also owns the popup menu opened by the menu key, starts the contact, details, storage-auth
 * and backup-file activities, and sends backup and restore through a pro check, then storage
 * selection, then storage authentication.
 */
package com.elvefen.calllog.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.AppPrefereces;
import com.elvefen.calllog.R;
import com.elvefen.calllog.action.CustomActions;
import com.elvefen.calllog.backup.BackupStorageInfo;
import com.elvefen.calllog.backup.DataStorageUtil;
import com.elvefen.calllog.backup.RequestOpBackup;
import com.elvefen.calllog.backup.StorageBase;
import com.elvefen.calllog.backup.StoragePhone;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.controls.ActionBarCustom;
import com.elvefen.calllog.controls.PopupMenuView;
import com.elvefen.calllog.data.RefreshStatus;
import com.elvefen.calllog.dialog.BackupOpDlg;
import com.elvefen.calllog.dialog.DialogBase;
import com.elvefen.calllog.dialog.ProVersionDlg;
import com.elvefen.calllog.dialog.SelectBackupStorageDlg;
import com.elvefen.calllog.inapputil.InAppHelper;
import com.elvefen.calllog.manager.ContactManager;
import com.elvefen.calllog.manager.LogManager;
import com.elvefen.calllog.util.AppTheme;
import com.elvefen.calllog.util.DateTimeUtil;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ModulesUtil;

/**
 * Base class for activities.
 */
public abstract class BaseActivity extends Activity 
	implements ActionBarCustom.OnActionBarListener,
				PopupMenuView.OnPopupMenuListener 
{
	
	/** Requests for onActivityResult() */
	public static final String REQ_CHECK_VERSION = "elvefen.REQ_CHECK_VERSION";
	/**
	 * Request codes for startActivityForResult, numbered 1001 to 1010. This class itself uses only
	 * the speed-dial, favorite, contact-details, storage-auth and in-app purchase codes.
	 */
	public static final int RQS_SELECT_CONTACT_SPEEDDIAL = 1001; 
	public static final int RQS_SELECT_CONTACT_FAVORITE = 1002; 
	public static final int RQS_SELECT_CONTACT = 1003; 
	public static final int RQS_SELECT_GROUP = 1004; 
	public static final int RQS_VIEW_CONTACT_DETAILS = 1005; 
	public static final int RQS_AUTH_STORAGE = 1006; 
	public static final int RQS_DEFAULTSMS_SET = 1007; 
	public static final int RQS_DEFAULTSMS_RESTORE = 1008; 
	public static final int RQS_WELCOME = 1009;
    public static final int RQS_INAPP_PURCASE = 1010;
	
	/** RefreshStatus information for activity */
	protected final RefreshStatus mStatus = new RefreshStatus();
	
	/** Progressd dialog on refreshing data. */
	protected  ProgressDialog mProgressDialog = null;

	/** Receiver for local broadcast messages (data refresh, task status, contacts changed) */
	private final BroadcastReceiver mOnDataRefreshed = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	if (intent != null) {
	    		// A missing type extra reads as -1, and so does each of the other extras read
	    		// below.
	    		int messageType =  intent.getIntExtra(BroadcastMessage.ACTION_MESSAGE_EXTRA_TYPE, -1);
		    	switch(messageType) {
		    	case BroadcastMessage.MessageType.REFRESH:
					int refreshType = intent.getIntExtra(BroadcastMessage.ACTION_REFRESH_EXTRA_TYPE, -1);
		    		// onDataRefresh records the type and reports whether to refresh now. When it
		    		// returns false nothing runs here, and refreshData for that type can then only
		    		// come from the registration poll in onResume.
		    		if (BaseActivity.this.mStatus.onDataRefresh(refreshType))
						BaseActivity.this.refreshData(refreshType);
		    		break;
		    	case BroadcastMessage.MessageType.TASK: 
		    		// The progress dialog follows task messages: START shows it, FINISH hides it,
		    		// and any other status is ignored.
		    		int status = intent.getIntExtra(BroadcastMessage.ACTION_TASK_EXTRA_STATUS, -1);
		    		switch(status)
		    		{
		    		case BroadcastMessage.TaskStatus.START:
		    			showProgressDialog();
		    			break;
		    		case BroadcastMessage.TaskStatus.FINISH:
		    			hideProgressDialog();
		    			break;
		    		}
		    		break;
		    	// A contacts change triggers an asynchronous rebuild in ContactManager. The same
		    	// rebuild also runs on each onResume that does not restart the activity.
		    	case BroadcastMessage.MessageType.CONTACT_CHANGED:
		    		ContactManager.instance().buildContactInfoAsync();
		    	}
	    	}
	    }
	};
	
	/** Custom main menu for fragment */
	protected PopupMenuView mMenu = null;
	
	/** when onResume() called, need to refresh view */
	protected boolean mRefreshViewOnResume = false;
	
	/** In app billing helper */
	protected InAppHelper mInAppHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// set current application theme
	 	setTheme(AppTheme.instance().getThemeRes());
	 	// The theme id is stored so onResume can compare it with the current one and recreate the
	 	// activity after a theme switch.
	 	mStatus.setThemeId(AppTheme.instance().getThemeId());
	 	
		// super.onCreate runs after setTheme so that the theme is in place before any view is
		// inflated.
		super.onCreate(savedInstanceState);

		// The receiver is registered here and unregistered in onDestroy, so broadcasts reach the
		// activity for its whole lifetime, including while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mOnDataRefreshed,
			      	new IntentFilter(BroadcastMessage.ACTION_MESSAGE));
    }
	
	@Override
	protected void onDestroy() 
	{
		// Passing true hides the dialog, dismisses it and drops the reference, so no progress
		// dialog outlives the activity.
		hideProgressDialog(true);	
		
		if (mOnDataRefreshed!= null) {
			// Unregister since the activity is about to be closed.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnDataRefreshed);
		}
		
		// destory in-app purchase helper
		if (mInAppHelper!= null) {
			// The helper is released before super.onDestroy. onActivityResult checks mInAppHelper
			// for null, so a result that arrives later skips it.
			mInAppHelper.destroy();
			mInAppHelper = null;
		}	
		
		super.onDestroy();
	}	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// theme changed? restart the activity
		int theme = AppTheme.instance().getThemeId();
		// On a theme change, finishing and restarting with the same intent rebuilds the activity
		// under the new theme. None of the refresh steps below run in that case; the new instance
		// runs its own onResume.
		if (theme != mStatus.getThemeId())
		{
			Intent intent = getIntent();
	        finish();
	        startActivity(intent);
		}
		else
		{
			// The activity is marked visible before the registered refreshes are replayed below.
			mStatus.setIsVisible(true); 
			
			// changes of date?
			DateTimeUtil.updateCurrentDay();

			// refresh data
			// Only refresh types 0 to 4 are polled. A registered type outside this range is never
			// run here.
			for (int i=0; i<BroadcastMessage.RefreshType.SIZE; i++)
			{
		    	// Each registered type is replayed here. This covers broadcasts for which
		    	// onDataRefresh declined an immediate refresh, and the LOGS registration made in
		    	// ContactDetailsActivity.onCreate.
		    	if (mStatus.isRegisterForRefresh(i))
					refreshData(i);
			}
			
			// refresh view
			if (mRefreshViewOnResume)
			{
				// The flag is cleared before refreshView, so one setRefreshViewOnResume(true)
				// causes only one view refresh.
				mRefreshViewOnResume = false;
				refreshView();
			}
			
			ContactManager.instance().buildContactInfoAsync();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The activity is marked invisible, and the popup menu is dismissed and cleared so it is
		// not left open over a paused window.
		mStatus.setIsVisible(false);		
		
		hideMenu();
	}
	
	/** Refresh data after informations changed */
	protected void refreshData(int refresh) 
	{
		// need to be implemented
		
		mStatus.refreshDone(refresh);
	}
	
	/** Refresh view */
	protected void refreshView() 
	{
		// need to be implemented
	}	
	
	/** Displays progress dialog */
	protected void showProgressDialog()
	{
		// A new dialog is created only when none is showing, so repeated START messages never
		// stack dialogs. The dialog has an empty title and is indeterminate and cancelable.
		try {
			if (mProgressDialog == null || !mProgressDialog.isShowing())
				mProgressDialog = ProgressDialog.show(this, "", 
						AppContext.getResString(R.string.progress_message), true, true);	
		}
		catch (Exception ei) {
			// Failures while showing the dialog go to ExceptionHandling instead of propagating to
			// the caller.
			ExceptionHandling.handleException(ei);
		}
	}
	
	/** Dismisses progress dialog if showing */
	public void hideProgressDialog() 
	{
		try {
			// This dismisses the dialog but keeps the reference. Since isShowing is then false,
			// the next showProgressDialog creates a fresh dialog.
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
		catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}		
	}
	/** Hides progress dialog, and dismiss (if wanted) */
	protected void hideProgressDialog(boolean dismiss) 
	{
		try {
			if (mProgressDialog != null) {
				// hide() keeps the dialog object alive. Only when dismiss is true is it dismissed
				// and the field cleared, which is the path onDestroy takes.
				if (mProgressDialog.isShowing())
					mProgressDialog.hide();
				if (dismiss) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}
		catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}		
	} 
	
	/** Initialize controls of the activity and register the action bar listener */
	protected void initView()
	{
		// Must run after setContentView, as both subclasses do, or findViewById finds nothing.
		// Layouts without R.id.actionBar simply get no listener.
		ActionBarCustom actionBarCustom = (ActionBarCustom)findViewById(R.id.actionBar);
		if (actionBarCustom != null)
			actionBarCustom.setOnActionBarListener(this);
	}
	
	@Override
	public boolean onActionBarItemClick(int id, View view) {
		// Id 1 finishes the activity. Every other id returns false, so an overriding subclass can
		// handle it.
		boolean handled = true;
		
		// back item
		if (1 == id) {
			finish();
		}
		else {
			handled = false;
		}
		return handled;
	}	
	
	protected void hideMenu() {
		// mMenu is cleared even when the menu was not showing, so the next menu key press asks
		// getOptionsMenu for a fresh menu.
		if (mMenu != null && mMenu.isShowing())
			mMenu.dismiss();
		mMenu = null;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean handled = true;
		
		switch(keyCode)
		{
		// The menu key toggles the popup. A showing popup is dismissed; otherwise getOptionsMenu
		// supplies one, anchored at the window's root view. A null menu shows nothing, and the key
		// still counts as handled.
		case KeyEvent.KEYCODE_MENU:
			try {
				
				// hide if already showing
				if (mMenu != null && mMenu.isShowing()) {
					mMenu.dismiss();
					mMenu = null;
				}
				else {
					// call each activity - if has a custom popup menu
					mMenu = getOptionsMenu();
					if (mMenu != null)
						showPopupMenu(mMenu, getWindow().getDecorView().getRootView(), this);
				} 
			} catch (Exception ei) {
				ExceptionHandling.handleException(ei);
			}

			break;
		default:
			// Other keys go to the default handling, and its result is returned.
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		
		return handled;
	}
	
	/** Returns options menu for activity. */
	protected PopupMenuView getOptionsMenu() {
		// Subclasses return their popup menu here. The base returns null, so the menu key does
		// nothing.
		return null;
	}
	
	public void showPopupMenu(PopupMenuView menu, View ancorView, PopupMenuView.OnPopupMenuListener listener) {
		if (menu != null && ancorView != null) {
			try {
				// Closing any current popup first keeps mMenu pointing at the single visible
				// popup. A null menu or anchor leaves the current popup untouched.
				hideMenu();
				mMenu = menu;
				mMenu.setOnPopupMenuListener(listener);
				mMenu.show(ancorView);
			} catch (Exception ei) {
				ExceptionHandling.handleException(ei);
			}
		}
	}
	
	/** Menu item selected  (from live menu){@link CustomActions}
	 * 
	 * @return true if handled, false otherways
	 */
	@Override
	public boolean onMenuItemClick(int id, View ancorView) 
	{
		boolean handled = true;
		// Backup passes operation type 0 and restore passes 1 to showSelectBackupStore. The fake
		// call, fake SMS and delete-rule actions get -1 and an empty string. Unknown ids return
		// false.
		switch(id)
		{
		case PopupMenuView.MenuItemId.SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case PopupMenuView.MenuItemId.STATISTICS:
			startActivity(new Intent(this, StatisticsActivity.class));
			break;
		case PopupMenuView.MenuItemId.SPEED_DIAL:
			startActivity(new Intent(this, SpeedDialActivity.class));
			break;
		case PopupMenuView.MenuItemId.BACKUP:
			showSelectBackupStore(0);
			break;
		case PopupMenuView.MenuItemId.RESTORE:
			showSelectBackupStore(1);
			break;			
		case PopupMenuView.MenuItemId.ABOUT:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case PopupMenuView.MenuItemId.EXPORT_LOG:
			CustomActions.actionExportCallLog(this, LogManager.instance().getCopyOfLogs());
			break;
		case PopupMenuView.MenuItemId.FAKE_CALL:
			CustomActions.actionFakeCall(this, -1, "");
			break;			
		case PopupMenuView.MenuItemId.FAKE_SMS:
			CustomActions.actionFakeSms(this, -1, "");
			break;
		case PopupMenuView.MenuItemId.AUTO_DELETE:
			CustomActions.actionDeleteRule(this, -1, "");
			break;
		case PopupMenuView.MenuItemId.ADD_TO_FAVORITES:
			startActivityFavoriteSelect();
			break;			

		default:
			handled = false;
			break;
		}
		
		return handled;
	}
	
	public final void setRefreshViewOnResume(boolean refresh) {
		mRefreshViewOnResume = refresh;
	}

	/** Start choose speeddial contact */
	public void startActivitySpeeddialSelect(int extraInt)
	{
		try {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			// The contact picker is asked for a phone number. extraInt comes back as RES_EXTRA_INT
			// unless it is -1.
			intent.putExtra(ContactSelectActivity.REQ_RESPONSE_PHONE, true);
			intent.putExtra(ContactSelectActivity.REQ_EXTRA_INT, extraInt);
			startActivityForResult(intent, RQS_SELECT_CONTACT_SPEEDDIAL);
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}

	}
	
	/** Start choose favorite contact */
	public void startActivityFavoriteSelect()
	{
		try {
			Intent intent = new Intent(this, ContactSelectActivity.class);
			// Favorites need only a contact id and name, so no phone number is requested.
			intent.putExtra(ContactSelectActivity.REQ_RESPONSE_PHONE, false);
			intent.putExtra(ContactSelectActivity.REQ_DISPLAY_NOFAVORITE, true);
			startActivityForResult(intent, RQS_SELECT_CONTACT_FAVORITE);
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}
	}
	
	/** Show contact details from any other place */
	public void startActivityContactDetails(String request) 
	{
		try {
			Intent intent = new Intent(this, ContactDetailsActivity.class);
			// ContactDetailsActivity reads this string as the number whose details it shows.
			intent.putExtra(ContactDetailsActivity.REQ_LOG_NUMBER, request);
			startActivityForResult(intent, RQS_VIEW_CONTACT_DETAILS);
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}
	}
	
	/** Request to authenticate with backup storage */
	public void startActivityAuthStorage(RequestOpBackup.Storage data) 
	 {
		try {
			Intent intent = new Intent(this, ExtStorageAuthActivity.class);
			// The storage request travels in the intent through toIntent, and the answer arrives
			// under RQS_AUTH_STORAGE.
			data.toIntent(intent);
			startActivityForResult(intent, RQS_AUTH_STORAGE);
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}
	 }
	
	/** Startup activity to view/backup files */
	public void startActivityBackupFiles(RequestOpBackup.Storage data) {
		try {
			Intent intent = new Intent(this, BackupFilesActivity.class);
			data.toIntent(intent);
			// Started without a request code, unlike the authentication step.
			startActivity(intent);
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}		
	} 
	
	/** Displays Select backup storage dialog */
	protected void showSelectBackupStore(int operationType)
	{
		try {
			// Purchase
			if (!ModulesUtil.instance().isProVersion()) {
				// Users without the pro version only see the purchase dialog; backup and restore
				// go no further.
				showPurchaseProDlg(true);
				return;
			}
			
			// preselected backup store?
			BackupStorageInfo preselect = DataStorageUtil.getDefaultStorage();
			// A default storage whose type is not -1 skips the selection dialog. Only a backup
			// (type 0) gets a new file name; a restore keeps whatever file name the default info
			// holds.
			if (preselect.mStorageType != -1) {
				RequestOpBackup.Storage data = new RequestOpBackup.Storage();
				data.mOperationType = operationType;
				data.mStorageInfo = preselect;
				if (data.mOperationType == 0)
					data.mStorageInfo.mFileName = BackupStorageInfo.getBackupNewFileName();
				selectBackupStoreResponse(data);
			}
			else {
				final SelectBackupStorageDlg dialog =
						SelectBackupStorageDlg.newInstance(operationType);
				dialog.setOnDialogResultListener(
						new DialogBase.OnDialogResultListener()
				{
					@Override
					public boolean onDialogResult(int result)
					{
						boolean handled = true;
						// Result 1 means a storage was chosen. Its location is saved as the last
						// backup location before the request continues. Any other result is
						// reported as unhandled.
						if (result == 1) 
						{
							RequestOpBackup.Storage data = dialog.getSelectedStorage();
							AppPrefereces.setStringPref(AppPrefereces.PrefKey.BACKUP_LAST_LOCATION, 
									data.mStorageInfo.mLocation);
							
							selectBackupStoreResponse(data);
						}
						else {
							handled = false;
						}
						return handled;
					}
				});
				dialog.show(getFragmentManager(), "");
			}
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}		
	}	
	
	private void selectBackupStoreResponse(RequestOpBackup.Storage data) 	 
	{
		try {	
			// A request with operation type -1 is dropped, and so is a storage type for which
			// getInstance returns null. For storage type 0 the backup folder is created on the
			// phone first. If that fails, an error dialog names the path and authentication is
			// skipped.
			if (data.mOperationType != -1) {
				StorageBase storage = StorageBase.getInstance(data.mStorageInfo.mStorageType);
				if (storage != null) {
					// create folder on phone
					if (storage.getStorageType() == 0 
							&& !StoragePhone.createBackupPath(data.mStorageInfo.mFilePath)) {
						BackupOpDlg.show(this,
								 getString(R.string.errmessage_dlg_access_path),
										data.mStorageInfo.mFilePath);
					}
					else
						startActivityAuthStorage(data);					
				}
			}
		} catch (Exception ei) {
			ExceptionHandling.handleException(ei);
		}	
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the purchase request code goes to the in-app helper, and only while the helper
		// exists. If the helper consumes the result, the base implementation is not called.
		if (requestCode == BaseActivity.RQS_INAPP_PURCASE && mInAppHelper != null) {
			if (mInAppHelper.handleActivityPurchase(requestCode, resultCode, data))
				return;
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The base does nothing. It is called when the pro dialog returns result 1, so subclasses that
	 * offer the purchase override it.
	 */
	public void purchasePro() {
		// need to be implemented in deriving classes
	}
	
	protected void showPurchaseProDlg(boolean message) {
		
		// Users who already have pro get no dialog. The flag goes to ProVersionDlg unchanged, and
		// result 1 starts purchasePro.
		if (!ModulesUtil.instance().isProVersion()) {
			final ProVersionDlg dialog = ProVersionDlg.newInstance(message);
			dialog.setOnDialogResultListener(
					new DialogBase.OnDialogResultListener()
			{
				@Override
				public boolean onDialogResult(int result)
				{
					boolean handled = true;
					if (result == 1) 
					{
						purchasePro();
					}
					else {
						handled = false;
					}
					return handled;
				}
			});
			dialog.show(getFragmentManager(), "");
		}
	}

}
