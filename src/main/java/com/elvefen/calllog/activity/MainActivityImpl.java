/*
 * Hosts four tabs: 10 is the dialer, 11 contacts, 12 favorites and 13 the call log. One fragment
 * is swapped into the container each time the tab header reports a click, and MonitorService is
 * started on creation. Fragments are created on first use and kept, so refreshData and refreshView
 * can forward to each one that exists. The shown tab is saved to preferences on destroy and
 * reopened on the next create. Results from child activities are routed here too, and in the
 * non-pro version app opens are counted to show a purchase prompt.
 */
package com.elvefen.calllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvefen.calllog.AppPrefereces;
import com.elvefen.calllog.R;
import com.elvefen.calllog.backup.DataStorageUtil;
import com.elvefen.calllog.backup.IBackupRestoreResponseListener;
import com.elvefen.calllog.backup.OpAsyncTask;
import com.elvefen.calllog.backup.RequestOpBackup;
import com.elvefen.calllog.backup.ResponseOpBackup;
import com.elvefen.calllog.comm.BroadcastMessage;
import com.elvefen.calllog.controls.PopupMenuView;
import com.elvefen.calllog.controls.TabHeaderBase;
import com.elvefen.calllog.controls.TabHeaderMain;
import com.elvefen.calllog.dialog.BackupOpDlg;
import com.elvefen.calllog.fragment.BaseFragment;
import com.elvefen.calllog.fragment.CallLogFragment;
import com.elvefen.calllog.fragment.ContactsFragment;
import com.elvefen.calllog.fragment.DialerFragment;
import com.elvefen.calllog.fragment.FavoritesFragment;
import com.elvefen.calllog.manager.ContactManager;
import com.elvefen.calllog.service.MonitorService;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ModulesUtil;

public class MainActivityImpl extends BaseActivity implements
        TabHeaderBase.OnTabListener,
        IBackupRestoreResponseListener {
    /**
     * Result extra carrying a number to dial; it is put into the dialer on the next resume.
     */
    public static final String RES_DIAL_NUMBER = "elvefen.RES_DIAL_NUMBER";

    private TabHeaderMain mTabHeader;
    /**
     * True between onSaveInstanceState and onResume. Tab switches are ignored during that time,
     * because committing a fragment transaction after state is saved throws.
     */
    private boolean mSaveInstance = false;
    /**
     * -1 before the first selection, so any tab id differs from it.
     */
    private int mSelectedTab = -1;

    private DialerFragment mDialerFragment = null;
    private ContactsFragment mContactsFragment = null;
    private FavoritesFragment mFavoritesFragment = null;
    private CallLogFragment mLogFragment = null;

    private BaseFragment mSelectedFragment = null;
    /**
     * mDialNumber is handed to the dialer once through getDialNumber; mDialNumberResume holds a
     * number until onResume adds it.
     */
    private String mDialNumber = null;
    private String mDialNumberResume = null;
    private boolean mShowProDlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startService(new Intent(this, MonitorService.class));

        mTabHeader = (TabHeaderMain)findViewById(R.id.tabHeaderMain);
        mTabHeader.setOnTabListener(this);

        // Reopens the last saved tab id, with 13 (the call log) as the default.
        int openTabId = AppPrefereces.getIntPref(AppPrefereces.PrefKey.TAB_OPEN_LAST, 13);
        mTabHeader.selectTabId(openTabId);

        // Counts this launch toward the purchase prompt; the prompt itself is shown from onResume.
        if(!ModulesUtil.instance().isProVersion()) {
            updateShowProDlg();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSaveInstance = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * The saved-state flag is cleared before addNumberToDialer runs, so its tab change is not
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSaveInstance = false;

        if(mDialNumberResume != null) {
            addNumberToDialer(mDialNumberResume);
            mDialNumberResume = null;
        }

        if(!ModulesUtil.instance().isProVersion() && mShowProDlg)
            showProDlg();
    }

    /**
     * Acts only when mStatus marks this refresh type as pending. It forwards the refresh to every
     * fragment created so far, then marks the type done.
     */
    @Override
    protected final void refreshData(int refreshType) {
        if (mStatus.isRefresh(refreshType)) {
            if (mDialerFragment != null)
                mDialerFragment.onDataRefresh(refreshType);
            if (mContactsFragment != null)
                mContactsFragment.onDataRefresh(refreshType);
            if (mFavoritesFragment != null)
                mFavoritesFragment.onDataRefresh(refreshType);
            if (mLogFragment != null)
                mLogFragment.onDataRefresh(refreshType);

            mStatus.refreshDone(refreshType);
        }
    }

    @Override
    protected final void refreshView() {
        if (mContactsFragment != null)
            mContactsFragment.refreshView();
        if (mLogFragment != null)
            mLogFragment.refreshView();
    }

    @Override
    protected void onDestroy() {
        // a configured start tab overrides the last selected one
        int settingOpenTab = AppPrefereces.getIntPref(AppPrefereces.PrefKey.TAB_OPEN_SETTING, 13);
        // -1 means no fixed start tab, so the tab last shown is kept; a setting of 11 stores 11
        // even if the log was open.
        if (settingOpenTab != -1)
            mSelectedTab = settingOpenTab;
        // Stores -1 when no tab was ever selected and no start tab is set.
        AppPrefereces.setIntPref(AppPrefereces.PrefKey.TAB_OPEN_LAST, mSelectedTab);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //the selected fragment gets the back button first
        if(mSelectedFragment == null || !mSelectedFragment.onBackPressed())
            super.onBackPressed();

    }

    /**
     * The fragment is recorded as selected only if the commit did not throw.
     */
    private void replaceFragment(BaseFragment fragment, boolean animLeft) {
        try {
            getFragmentManager().beginTransaction().replace(R.id.containerFragment, fragment).commit();
            mSelectedFragment = fragment;
        }
        catch(Exception ex) {
            ExceptionHandling.handleException(ex);
        }
    }

    /**
     * Ignores a click on the tab already shown and any click while state is saved. Each fragment
     * is built on first use and reused afterwards. animateLeft compares the previous tab with the
     * new one; going from 13 to 11 gives true. An id outside 10 to 13 replaces no fragment but
     * still becomes mSelectedTab.
     */
    @Override
    public void onItemClick(int itemTabId) {
        if (!mSaveInstance && mSelectedTab != itemTabId) {
            boolean animateLeft = true;
            switch(itemTabId) {
                case 10:
                    if(mDialerFragment == null)
                        mDialerFragment = new DialerFragment();

                    replaceFragment(mDialerFragment, animateLeft);
                    break;

                case 11:
                    if (mContactsFragment == null)
                        mContactsFragment = new ContactsFragment();

                    animateLeft = mSelectedTab >= 11;
                    replaceFragment(mContactsFragment, animateLeft);
                    break;

                case 12:
                    if (mFavoritesFragment == null)
                        mFavoritesFragment = new FavoritesFragment();

                    animateLeft = mSelectedTab >= 12;
                    replaceFragment(mFavoritesFragment, animateLeft);
                    break;

                case 13:
                    if (mLogFragment == null)
                        mLogFragment = new CallLogFragment();

                    animateLeft = false;
                    replaceFragment(mLogFragment, animateLeft);
                    break;
            }
            mSelectedTab = itemTabId;
        }
    }

    @Override
    protected PopupMenuView getOptionsMenu() {
        // The menu belongs to the shown fragment; null until a fragment is selected.
        return mSelectedFragment != null ? mSelectedFragment.getOptionsMenu() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Stores the picked number under the dial key the picker returned; an empty number or
            // a key below 0 is ignored.
            case RQS_SELECT_CONTACT_SPEEDDIAL: {
                if (resultCode == RESULT_OK) {
                   String contactNumber = data.getStringExtra(ContactSelectActivity.RES_PHONE_NUMBER);
                    int dialKey = data.getIntExtra(ContactSelectActivity.RES_EXTRA_INT, -1);
                    if(!TextUtils.isEmpty(contactNumber) && dialKey >= 0) {
                        AppPrefereces.setSpeedDialNumber(dialKey, contactNumber);
                    }
                }
                break;
            }

            // Marks the picked contact as a favorite and refreshes the favorites list if it
            // exists; an id of 0 means no contact was picked.
            case RQS_SELECT_CONTACT_FAVORITE: {
                if (resultCode == RESULT_OK) {
                    int contactId = data.getIntExtra(ContactSelectActivity.RES_CONTACT_ID, 0);
                    if (contactId != 0) {
                        ContactManager.instance().updateContactFavorite(contactId, true);
                        if (mFavoritesFragment != null)
                            mFavoritesFragment.onDataRefresh(BroadcastMessage.RefreshType.CONTACTS);
                    }
                }
                break;
            }

            case RQS_VIEW_CONTACT_DETAILS: {
                if(resultCode == RESULT_OK) {
                    String dialNumber = data.getStringExtra(RES_DIAL_NUMBER);
                    // An empty or missing number leaves the dialer untouched.
                    if(!TextUtils.isEmpty(dialNumber)) {
                        // added to the dialer in onResume
                        mDialNumberResume = dialNumber;
                    }
                }
                break;
            }

            // The original storage request is rebuilt from the returned intent. When authorized,
            // operation type 0 starts the backup or restore task with this activity as listener,
            // type 1 opens the backup files list, and other types do nothing. When not authorized,
            // the error dialog gets the storage type and the returned message.
            case RQS_AUTH_STORAGE: {
                if (data == null) {
                    //unknown error
                    BackupOpDlg.showConnectionError(this, -1, null);
                    return;
                }

                //check authorization first
                final RequestOpBackup.Storage request = RequestOpBackup.Storage.fromIntent(data);

                boolean isAuth = resultCode == RESULT_OK && data.getBooleanExtra("elvefen.calllog.RES_AUTH_OK", false);
                if (isAuth) {
                    switch (request.mOperationType) {
                        case 0:
                            OpAsyncTask.newBackupRestoreTask(request, this, this);
                            break;

                        case 1:
                            startActivityBackupFiles(request);
                            break;
                    }
                } else {
                    BackupOpDlg.showConnectionError(this, request.mStorageInfo.mStorageType,
                            data.getStringExtra("elvefen.calllog.RES_AUTH_MESSAGE"));
                }
                break;
            }
        }
    }

    /**
     * Returns the pending number and clears it, so each number is used once; null when none is
     * pending.
     */
    public String getDialNumber() {
        String dialNumber = mDialNumber;
        mDialNumber = null;
        return dialNumber;
    }
    /**
     * The number waits in mDialNumber until it is fetched through getDialNumber after tab 10 is
     * selected.
     */
    public void addNumberToDialer(String number) {
        mDialNumber = number;
        mTabHeader.selectTabId(10);
    }

    /**
     * Shows the outcome. After a successful type 0 operation on a storage request, that storage is
     * recorded as the last backup. Exceptions go to ExceptionHandling.
     */
    @Override
    public void onOperationFinish(RequestOpBackup request, ResponseOpBackup result) {
        try {
            result.displayResult(this, request);

            if (result.mSucceedd &&
                    request.mOperationType == 0 &&
                    request != null && request.getClass() == RequestOpBackup.Storage.class) {
                DataStorageUtil.setLastBackup(((RequestOpBackup.Storage) request).mStorageInfo);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandling.handleException(ex);
        }
    }

    /**
     * Counts only in the non-pro version with the more-logs preference set. The stored count grows
     * by one per call up to 21 and then stays there. The flag is set only on the call that reaches
     * 20: a stored 19 becomes 20 and sets it, while a stored 21 gives 22, which is neither 20 nor
     * saved.
     */
    private final void updateShowProDlg(){
        mShowProDlg = false;
        if(!ModulesUtil.instance().isProVersion() &&
            AppPrefereces.getBoolPref("pref.lite.morelogs", false)) {

            //check app opens count
            int showCount = AppPrefereces.getIntPref("pref.lite.showpro.count", 0);
            showCount++;

            if(showCount == 20)
                mShowProDlg = true;

            //update
            if(showCount <= 21)
                AppPrefereces.setIntPref("pref.lite.showpro.count", showCount);
        }
    }
    /**
     * The flag is cleared before the dialog opens, so each set flag shows it once.
     */
    private final void showProDlg() {
        if(!ModulesUtil.instance().isProVersion() && mShowProDlg) {
            mShowProDlg = false;
            showPurchaseProDlg(false);
        }
    }
}
