package com.elvefen.unlimitedcalllog.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.ActionItems;
import com.elvefen.unlimitedcalllog.action.IActionListener;

import java.util.ArrayList;

/**
 * Dialog for one number or contact. Rows for ids in mActions appear below the fixed call and SMS
 * rows, in the order they were added.
 */
public class ActionDlg extends DialogBase {
    private IActionListener mListener;
    protected ActionData mActionData;
    protected ArrayList<Integer> mActions = new ArrayList<Integer>();

    public static final class ActionDlgType {
        public static final int UNKNOWN = 0;
        public static final int CALL_LOG = 1;
        public static final int CONTACT = 2;
        public static final int FAVORITE = 3;
        public static final int SPEED_DIAL = 4;
    }

    /**
     * Returns null when data is null or when the type is UNKNOWN or unrecognised, so callers must
     * check the result. Data is set before the setX call because those methods read mActionData.
     */
    public final static ActionDlg newActionDlgType(int type, ActionData data) {
        ActionDlg actionDlg = null;

        if (data == null) {
            return actionDlg;
        }

        actionDlg = newInstance();
        actionDlg.setData(data);

        switch (type) {
            case ActionDlgType.CALL_LOG:
                actionDlg.setCallLog();
                break;
            case ActionDlgType.CONTACT:
                actionDlg.setContact();
                break;
            case ActionDlgType.FAVORITE:
                actionDlg.setFavorite();
                break;
            case ActionDlgType.SPEED_DIAL:
                actionDlg.setSpeedDial();
                break;
            case ActionDlgType.UNKNOWN:
            default:
                actionDlg = null;
                break;
        }

        return actionDlg;
    }

    // Action ids are resolved to names and handlers by ActionItems / IActionListener
    public final void setCallLog() {
        addAction(10);

        // A contact id of 0 gets action 12 instead of the contact and favourite pair (11 plus 20
        // or 21).
        if (mActionData.mContactId == 0) {
            addAction(12);
        } else {
            addAction(11);

            // Exactly one of 20 or 21 is added, chosen by the current favourite flag.
            if (mActionData.mContactFavorite) {
                addAction(21);
            } else {
                addAction(20);
            }
        }
        addAction(13);
        addAction(14);
        addAction(15);
    }

    public final void setContact() {
        addAction(11);
        addAction(10);
        if (mActionData.mContactFavorite) {
            addAction(21);
        } else {
            addAction(20);
        }
        addAction(41);
        addAction(40);
    }

    public final void setFavorite() {
        addAction(11);
        addAction(10);
        if (mActionData.mContactFavorite) {
            addAction(21);
        } else {
            addAction(20);
        }
        addAction(41);
        addAction(40);
    }

    /**
     * Speed dial is the only type that also shows a cancel button.
     */
    public final void setSpeedDial() {
        addAction(30);
        addAction(31);
        setNegativeText(R.string.dialog_cancel);
    }

    public void setActionListener(IActionListener listener) {
        mListener = listener;
    }

    public static ActionDlg newInstance() {
        ActionDlg fragment = new ActionDlg();
        return fragment;
    }

    public void setData(ActionData data) {
        mActionData = data;
    }

    /**
     * Duplicates are not filtered. Adding the same id twice shows two rows.
     */
    public void addAction(int action) {
        mActions.add(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String number = null;

        if (mActionData != null) {
            number = mActionData.mNumber;

            // The title falls back to the number when there is no contact name. Both are empty
            // when mActionData is null, and then DialogBase hides the title bar.
            if (TextUtils.isEmpty(mActionData.mContactName)) {
                setTitle(mActionData.mNumber);
            } else {
                setTitle(mActionData.mContactName);
            }
        }

        View root = createView(inflater, container);
        LinearLayout contentView = getContentView(root);

        LinearLayout actionItems = (LinearLayout) inflater.inflate(R.layout.dialog_actions, contentView, true);
        actionItems = (LinearLayout) actionItems.findViewById(R.id.dlgActionItems);

        // With no number, the call and SMS rows are hidden and none of the mActions rows are
        // built. Only the title and any buttons remain.
        if (TextUtils.isEmpty(number)) {
            actionItems.findViewById(R.id.dlgActionCall).setVisibility(View.GONE);
            actionItems.findViewById(R.id.dlgActionSms).setVisibility(View.GONE);
        } else {
            actionItems.findViewById(R.id.dlgActionCall).setVisibility(View.VISIBLE);
            ((TextView) actionItems.findViewById(R.id.dlgActionCallText)).setText(ActionItems.getName(1, number));
            actionItems.findViewById(R.id.dlgActionCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(1);
                }
            });

            actionItems.findViewById(R.id.dlgActionSms).setVisibility(View.VISIBLE);
            ((TextView) actionItems.findViewById(R.id.dlgActionSmsText)).setText(ActionItems.getName(2, number));
            actionItems.findViewById(R.id.dlgActionSms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(2);
                }
            });

            // Rows are appended after the rows from the dialog_actions layout, in mActions order.
            for (final int action : mActions) {
                View actionItem = createItemView(inflater, actionItems, action);
                actionItems.addView(actionItem);
            }
        }

        return root;
    }

    protected View createItemView(LayoutInflater inflater, ViewGroup parent, final int action) {
        View v = inflater.inflate(R.layout.view_dlgaction_item, parent, false);

        ((TextView) v.findViewById(R.id.dlgActionItemText)).setText(ActionItems.getName(action));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(action);
            }
        });

        return v;
    }

    /**
     * The dialog is dismissed before the listener runs. The listener's return value does not
     * change that.
     */
    protected void onItemClick(int action) {
        Dialog dlg = getDialog();
        dlg.dismiss();

        if (mListener != null) {
            if (mListener.onActionClick(action, mActionData)) {
            }
        }
    }

}
