/*
 * Builds a pop-up menu of actions for one phone number or contact on top of DialogBase's frame.
 * The static factory stores an ActionData first, then fills an ordered list of action ids through
 * the set method for the given type; the set methods read that data, so setData must come before
 * them. When the view is created, the dialog is titled with the contact name or the number, call
 * and SMS rows are shown, and one row is appended per stored id. Tapping any row dismisses the
 * dialog and hands the action id and the same ActionData to the listener.
 */
package com.elvefen.unlimitedcalllog.dialog;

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
import com.elvefen.unlimitedcalllog.data.ContactInfo;

import java.util.ArrayList;

public class ActionDlg extends DialogBase {
    /**
     * This private field hides DialogBase's protected mListener, so the action listener and the
     * result-button listener are kept apart.
     */
    private IActionListener mListener;
    protected ActionData mActionData;
    /**
     * Ids keep insertion order and duplicates are not filtered, so adding the same id twice gives
     * two rows.
     */
    protected ArrayList<Integer> mActions = new ArrayList<Integer>();

    public static final class ActionDlgType {
        public static final int UNKNOWN = 0;
        public static final int CALL_LOG = 1;
        public static final int CONTACT = 2;
        public static final int FAVORITE = 3;
        public static final int SPEED_DIAL = 4;
    }

    /**
     * Returns null for null data and for UNKNOWN or any unlisted type; for example type 4 yields
     * the replace and remove speed-dial rows plus a cancel button.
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
                // The instance built above is dropped, so callers must null-check the result.
                actionDlg = null;
                break;
        }

        return actionDlg;
    }

    // Action ids are resolved to names and handlers by ActionItems / IActionListener
    public final void setCallLog() {
        // Order here is the row order under the call and SMS rows.
        addAction(ActionItems.DIAL);

        // A number with no contact offers Add contact; a known contact offers View contact plus
        // the one favorite toggle that flips its current state, e.g. mContactFavorite true gives
        // Remove favorite.
        if (mActionData.mContactId == ContactInfo.NO_CONTACT_ID) {
            addAction(ActionItems.ADD_CONTACT);
        } else {
            addAction(ActionItems.VIEW_CONTACT);

            if (mActionData.mContactFavorite) {
                addAction(ActionItems.REMOVE_FAVORITE);
            } else {
                addAction(ActionItems.ADD_FAVORITE);
            }
        }
        addAction(ActionItems.COPY_NUMBER);
        addAction(ActionItems.DELETE_LOG);
        addAction(ActionItems.DELETE_ALLLOG);
    }

    /**
     * setContact and setFavorite add the same five actions in the same order.
     */
    public final void setContact() {
        addAction(ActionItems.VIEW_CONTACT);
        addAction(ActionItems.DIAL);
        if (mActionData.mContactFavorite) {
            addAction(ActionItems.REMOVE_FAVORITE);
        } else {
            addAction(ActionItems.ADD_FAVORITE);
        }
        addAction(ActionItems.SHARE_CONTACT_MESSAGE);
        addAction(ActionItems.VIEW_CONTACT_LOG);
    }

    public final void setFavorite() {
        addAction(ActionItems.VIEW_CONTACT);
        addAction(ActionItems.DIAL);
        if (mActionData.mContactFavorite) {
            addAction(ActionItems.REMOVE_FAVORITE);
        } else {
            addAction(ActionItems.ADD_FAVORITE);
        }
        addAction(ActionItems.SHARE_CONTACT_MESSAGE);
        addAction(ActionItems.VIEW_CONTACT_LOG);
    }

    public final void setSpeedDial() {
        addAction(ActionItems.REPLACE_SPEEDDIAL);
        addAction(ActionItems.REMOVE_SPEEDDIAL);
        // Of the four types only speed dial gets a negative button, which DialogBase turns into a
        // Cancel button.
        setNegativeText(R.string.dialog_cancel);
    }

    /**
     * With no listener set, tapping a row only closes the dialog.
     */
    public void setActionListener(IActionListener listener) {
        mListener = listener;
    }

    public static ActionDlg newInstance() {
        return new ActionDlg();
    }

    public void setData(ActionData data) {
        mActionData = data;
    }

    public void addAction(int action) {
        mActions.add(action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String number = null;

        // Title is the contact name when non-empty, otherwise the number; with null data no title
        // is set here and the number stays null.
        if (mActionData != null) {
            number = mActionData.mNumber;

            if (TextUtils.isEmpty(mActionData.mContactName)) {
                setTitle(mActionData.mNumber);
            } else {
                setTitle(mActionData.mContactName);
            }
        }

        // createView reads mTitle, so the title must be set before this call.
        View root = createView(inflater, container);
        LinearLayout contentView = getContentView(root);

        // With attachToRoot true, inflate returns contentView itself, hence the lookup of the
        // inner container below.
        LinearLayout actionItems = (LinearLayout) inflater.inflate(R.layout.dialog_actions, contentView, true);
        actionItems = (LinearLayout) actionItems.findViewById(R.id.dlgActionItems);

        // An empty or null number hides the call and SMS rows and also skips every stored action
        // row.
        if (TextUtils.isEmpty(number)) {
            actionItems.findViewById(R.id.dlgActionCall).setVisibility(View.GONE);
            actionItems.findViewById(R.id.dlgActionSms).setVisibility(View.GONE);
        } else {
            actionItems.findViewById(R.id.dlgActionCall).setVisibility(View.VISIBLE);
            ((TextView) actionItems.findViewById(R.id.dlgActionCallText)).setText(ActionItems.getName(ActionItems.CALL, number));
            actionItems.findViewById(R.id.dlgActionCall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(ActionItems.CALL);
                }
            });

            actionItems.findViewById(R.id.dlgActionSms).setVisibility(View.VISIBLE);
            ((TextView) actionItems.findViewById(R.id.dlgActionSmsText)).setText(ActionItems.getName(ActionItems.SMS, number));
            actionItems.findViewById(R.id.dlgActionSms).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(ActionItems.SMS);
                }
            });

            // Action rows go after the call and SMS rows, one per entry of mActions.
            for (final int action : mActions) {
                View actionItem = createItemView(inflater, actionItems, action);
                actionItems.addView(actionItem);
            }
        }

        return root;
    }

    /**
     * Inflated against the parent for its layout params but not attached; the caller adds it.
     */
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
     * The dialog is dismissed before the listener runs.
     */
    protected void onItemClick(int action) {
        getDialog().dismiss();

        if (mListener != null) {
            mListener.onActionClick(action, mActionData);
        }
    }

}
