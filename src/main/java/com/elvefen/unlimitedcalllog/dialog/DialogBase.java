/*
 * Gives every app dialog a shared frame: an optional title bar, optional text, a content area that
 * is either a scroll container or a list container, and up to three result buttons. The setters
 * only store strings, either given directly or loaded from resources through AppContext, and
 * createView reads them once, so they must be called before the view is built. Subclasses call
 * createView, then getContentView, and inflate their own content into the returned container. A
 * result button reports its RESULT_ code to the listener and then dismisses the dialog.
 */
package com.elvefen.unlimitedcalllog.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public class DialogBase extends DialogFragment {
    protected OnDialogResultListener mListener;

    /**
     * Codes are 0 negative, 1 positive, 2 neutral.
     */
    public static final int RESULT_NEGATIVE = 0;
    public static final int RESULT_POSITIVE = RESULT_NEGATIVE + 1;
    public static final int RESULT_NEUTRAL = RESULT_POSITIVE + 1;

    protected String mTitle;
    protected String mContentText;
    protected String mPositiveText;
    protected String mNeutralText;
    protected String mNegativeText;

    /**
     * Subclasses that show a list set this before createView; it is read both there and in
     * getContentView.
     */
    protected boolean mContentList = false;

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitle(int res) {
        mTitle = AppContext.getResString(res);
    }

    public void setContentText(String text) {
        mContentText = text;
    }

    public void setContentText(int res) {
        mContentText = AppContext.getResString(res);
    }

    public void setPositiveText(String text) {
        mPositiveText = text;
    }

    public void setPositiveText(int res) {
        mPositiveText = AppContext.getResString(res);
    }

    public void setNeutralText(String text) {
        mNeutralText = text;
    }

    public void setNeutralText(int res) {
        mNeutralText = AppContext.getResString(res);
    }

    public void setNegativeText(String text) {
        mNegativeText = text;
    }

    public void setNegativeText(int res) {
        mNegativeText = AppContext.getResString(res);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);

        // Drops the platform title so that only the layout's own title bar appears.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dlg;
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.dialog_base, container, false);

        // Exactly one of the two content containers is visible.
        root.findViewById(R.id.dialogContentScroll).setVisibility((mContentList ? View.GONE : View.VISIBLE));
        root.findViewById(R.id.dialogContentList).setVisibility((mContentList ? View.VISIBLE : View.GONE));

        View dialogTitle = root.findViewById(R.id.dialogTitle);
        // A null or empty title hides the whole title bar.
        if (TextUtils.isEmpty(mTitle)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
            ((TextView) dialogTitle.findViewById(R.id.dialogTitleText)).setText(mTitle);
        }

        TextView contentText = (TextView) root.findViewById(R.id.dialogContentText);
        if (TextUtils.isEmpty(mContentText)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(mContentText);
        }

        LinearLayout dialogButtons = (LinearLayout) root.findViewById(R.id.dialogButtons);

        // Each call returns null when its label is empty, so a button exists only if its text was
        // set.
        View positiveButton = createResultButton(inflater, dialogButtons, mPositiveText, RESULT_POSITIVE);
        View negativeButton = createResultButton(inflater, dialogButtons, mNegativeText, RESULT_NEGATIVE);
        View neutralButton = createResultButton(inflater, dialogButtons, mNeutralText, RESULT_NEUTRAL);

        // With no labels at all, the button bar is hidden.
        if ((positiveButton == null) && (neutralButton == null) && (negativeButton == null)) {
            dialogButtons.setVisibility(View.GONE);
        } else {
            dialogButtons.setVisibility(View.VISIBLE);

            View lastButton = null;
            // From API 14 buttons run negative, neutral, positive; older versions reverse this,
            // e.g. with only positive and negative set, API 14+ shows negative then positive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (negativeButton != null) {
                    dialogButtons.addView(negativeButton);
                    lastButton = negativeButton;
                }
                if (neutralButton != null) {
                    dialogButtons.addView(neutralButton);
                    lastButton = neutralButton;
                }
                if (positiveButton != null) {
                    dialogButtons.addView(positiveButton);
                    lastButton = positiveButton;
                }
            } else {
                if (positiveButton != null) {
                    dialogButtons.addView(positiveButton);
                    lastButton = positiveButton;
                }
                if (neutralButton != null) {
                    dialogButtons.addView(neutralButton);
                    lastButton = neutralButton;
                }
                if (negativeButton != null) {
                    dialogButtons.addView(negativeButton);
                    lastButton = negativeButton;
                }
            }

            // The last added button loses its right margin so the row ends flush; the cast holds
            // because buttons were inflated with the LinearLayout bar as parent.
            if (lastButton != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastButton.getLayoutParams();
                lp.rightMargin = 0;
                lastButton.setLayoutParams(lp);
            }
        }

        return root;
    }

    /**
     * Returns null for null or empty text; otherwise the button is inflated with the bar's layout
     * params but not attached.
     */
    protected View createResultButton(LayoutInflater inflater, ViewGroup dialogButtons, String text, final int type) {
        LinearLayout resultButton = null;

        if (TextUtils.isEmpty(text)) {
            return resultButton;
        }

        resultButton = (LinearLayout) inflater.inflate(R.layout.view_dlgbutton_item, dialogButtons, false);
        // Sets a theme-dependent state background built from two color attributes.
        ThemeUtils.instance().setViewStateBackground(resultButton, R.attr.color_mainstrong, R.attr.color_main, 0, 0);

        ((TextView) resultButton.findViewById(R.id.dialogButtonText)).setText(text);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResultButtonClick(type);
            }
        });

        return resultButton;
    }

    /**
     * The listener's boolean return is ignored, and the dialog is always dismissed after the
     * callback.
     */
    protected void onResultButtonClick(int result) {
        if(mListener != null){
            mListener.onDialogResult(result);
        }

        getDialog().dismiss();
    }

    /**
     * Returns the list container or the inner dialogContent, matching the visibility createView
     * chose from mContentList.
     */
    protected LinearLayout getContentView(View root) {
        LinearLayout contentView = null;
        if (mContentList) {
            contentView = (LinearLayout) root.findViewById(R.id.dialogContentList);
        } else {
            contentView = (LinearLayout) root.findViewById(R.id.dialogContent);
        }
        return contentView;
    }

    public static interface OnDialogResultListener {
        public boolean onDialogResult(int result);
    }
}
