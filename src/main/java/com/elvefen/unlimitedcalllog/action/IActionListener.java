/*
 * Routes gestures on call-log items to actions. A tap or long tap opens an ActionDlg of the type
 * fixed at construction, and a quick-action gesture opens a QuickActionView anchored to a view.
 * Both register this object as their listener, so a chosen action id comes back to onActionClick.
 * That method dispatches to CustomActions, ContactManager or the activity. Only one dialog and one
 * quick view are held at a time: opening a new one closes the previous one, and cleanUp closes
 * both.
 */
package com.elvefen.unlimitedcalllog.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvefen.unlimitedcalllog.activity.BaseActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.controls.QuickActionView;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.HashSet;

public class IActionListener {

	private final BaseActivity		mActivity;
	/**
	 * A value of UNKNOWN disables onQuickAction.
	 */
	private final int				mQuickViewType;
	private final int				mClickDlgType;
	private final int				mLongClickDlgType;
	private QuickActionView			mQuickActionView	= null;
	private ActionDlg				mActionDlg			= null;

	public IActionListener(final BaseActivity activity) {
		// With every type set to UNKNOWN, this listener only dispatches actions and never opens a
		// dialog or quick view itself.
		this(activity, QuickActionView.QuickActionType.UNKNOWN, ActionDlg.ActionDlgType.UNKNOWN, ActionDlg.ActionDlgType.UNKNOWN);
	}

	public IActionListener(final BaseActivity activity, int quickViewType, final int clickDlgType, final int longClickDlgType) {
		mActivity = activity;
		mQuickViewType = quickViewType;
		mClickDlgType = clickDlgType;
		mLongClickDlgType = longClickDlgType;
	}

	public void cleanUp() {
		closeQuickActionView();
		closeActionDlg();
	}

	/**
	 * Records fromSwipe on the activity as its refresh-on-resume flag before dispatching. Null
	 * data or a null activity returns true and does nothing.
	 */
	public boolean onActionClick(final int actionId, final ActionData actionData, final boolean fromSwipe) {
	    boolean result = true;
	    if (actionData != null && mActivity != null) {
	        mActivity.setRefreshViewOnResume(fromSwipe);
	        result = onActionClick(actionId, actionData);
        }
		return result;
	}
	
	/**
	 * Returns true for handled ids and for null input. It returns false only for an id no case
	 * matches.
	 */
	public boolean onActionClick(final int actionId, final ActionData actionData) {
		if (actionData == null || mActivity == null) {
			return true;
		}
		
		boolean result = true;
		switch (actionId) {
		case ActionItems.CALL:
			CustomActions.actionCall(mActivity, actionData.mNumber);
			break;

		case ActionItems.SMS:
			CustomActions.actionMessage(mActivity, actionData.mNumber);
			break;

		case ActionItems.DELETE_LOG:
			    // A single log is wrapped in a set and deleted through the same confirmation path
			    // used for bulk deletes.
			    HashSet<Integer> logIds = new HashSet<Integer>();
			    logIds.add(actionData.mLogId);
				CustomActions.actionDeleteLogs(mActivity, logIds, true);
			break;
			
		case ActionItems.DELETE_ALLLOG:
			// The key is built from the contact id and number, so it can match the keys compared,
			// ignoring case, in CustomActions.
			CustomActions.actionDeleteAllLogsForContact(mActivity, ContactInfo.getKey(actionData.mContactId, actionData.mNumber));
			break;
			
		case ActionItems.EXPORT_CONTACTLOG:
			CustomActions.actionExportCallLog(mActivity, ContactInfo.getKey(actionData.mContactId, actionData.mNumber));
			break;

		case ActionItems.SHARE_CONTACT_MESSAGE:
			CustomActions.actionShareContactMessage(mActivity, actionData.mNumber, actionData.mContactName);
			break;

		case ActionItems.ADD_FAVORITE:
			ContactManager.instance().updateContactFavorite(actionData.mContactId, true);
			break;

		case ActionItems.REMOVE_FAVORITE:
			ContactManager.instance().updateContactFavorite(actionData.mContactId, false);
			break;

		case ActionItems.VIEW_CONTACT:
			CustomActions.actionViewContact(mActivity, actionData.mContactId);
			break;

		case ActionItems.ADD_CONTACT:
			CustomActions.actionAddContact(mActivity, actionData.mNumber);
			break;

		case ActionItems.COPY_NUMBER:
			CustomActions.actionCopyClipboard(mActivity, actionData.mNumber);
			break;

		case ActionItems.DIAL:
			// MainActivity puts the number into its own dialer. Any other activity returns it
			// under "elvefen.RES_DIAL_NUMBER" and finishes.
			if(MainActivity.class.isInstance(mActivity)) {
				((MainActivity)mActivity).addNumberToDialer(actionData.mNumber);
			} else {
				Intent response = new Intent();
				response.putExtra(MainActivity.RES_DIAL_NUMBER, actionData.mNumber);
				mActivity.setResult(Activity.RESULT_OK, response);
				mActivity.finish();
			}
			break;
			
		case ActionItems.VIEW_CONTACT_LOG:
			mActivity.startActivityContactDetails(actionData.mNumber);
			break;

		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * Closes any open dialog first, even when no new one is created. Returns true only when a
	 * dialog was built and shown. mActivity must be non-null here because its fragment manager is
	 * used.
	 */
	private boolean createActionDlg(int actionDlgType, ActionData actionData) {
		boolean result = false;
		closeActionDlg();
		if(actionData != null && actionDlgType != ActionDlg.ActionDlgType.UNKNOWN) {
			mActionDlg = ActionDlg.newActionDlgType(actionDlgType, actionData);
			if(mActionDlg != null) {
				mActionDlg.setActionListener(this);
				mActionDlg.show(mActivity.getSupportFragmentManager(), "");
				result = true;
			} 
		}
		
		return result;
	}
	
	public boolean onSwipeClick(ActionData actionData) {
		return createActionDlg(mClickDlgType, actionData);
	}

	public boolean onSwipeLongClick(ActionData actionData) {
		return createActionDlg(mLongClickDlgType, actionData);
	}

	
	/**
	 * Closes any open quick view first. Returns false, showing nothing, when the anchor or data is
	 * null or the type is UNKNOWN.
	 */
	public boolean onQuickAction(View ancorView, ActionData actionData) {
		closeQuickActionView();
		boolean result = false;
		if (ancorView != null && actionData != null && mQuickViewType != QuickActionView.QuickActionType.UNKNOWN) {
			mQuickActionView = QuickActionView.newQuickActionType(ancorView.getContext(), mQuickViewType, actionData);
			mQuickActionView.setActionListener(this);
			mQuickActionView.show(ancorView);
			result = true;
		}
		return result;
	}
	
	/**
	 * Check events are not handled here, so both methods return false.
	 */
	public boolean onItemCheck(int id) {
		return false;
	}
	
	public boolean onGroupCheck(int groupPossition) {
		return false;
	}


	/**
	 * The field is cleared only after dismiss succeeds. If dismiss throws, the exception goes to
	 * ExceptionHandling and the reference remains set.
	 */
	private void closeQuickActionView() {
		try {
			if (mQuickActionView != null) {
				mQuickActionView.dismiss();
				mQuickActionView = null;
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	private void closeActionDlg() {
		try {
			if (mActionDlg != null) {
				mActionDlg.dismiss();
				mActionDlg = null;
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
}
