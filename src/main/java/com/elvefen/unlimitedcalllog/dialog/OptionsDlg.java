/*
 * Shows a single-choice list dialog built from (id, text) pairs added with addOption before the
 * view is created. onCreateView turns each pair into a RadioControl tagged with its id. A tap
 * stores the id in mSelectedOptionId, unchecks the other rows by comparing tags, and calls
 * onOptionSelected, which by default dismisses the dialog and reports the id to the listener.
 * SortByDlg instead keeps the dialog open and combines the chosen key with the pressed button into
 * a sort value. Static factories preload option sets for grouping, export format, start tab and
 * date format.
 */
package com.elvefen.unlimitedcalllog.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.controls.RadioControl;
import com.elvefen.unlimitedcalllog.controls.TabHeaderMain;

import java.util.ArrayList;

public class OptionsDlg extends DialogBase {

    public interface OnOptionsDlgResultListener {
        public void onOptionSelected(int optionId);
    }

    /**
     * Option ids offered by newExportDlg.
     */
    public final static int ExportCSV = 1;
    public final static int ExportXML = 2;

    private OnOptionsDlgResultListener mListener;

    /**
     * Options in display order. Ids need not be unique or sorted; a duplicate id still gets its
     * own row.
     */
    protected ArrayList<Pair<Integer, String>> mOptions = new ArrayList<Pair<Integer, String>>();
    /**
     * -1 means nothing is chosen, but newSelectedTabDlg also uses -1 as a real option id, so a
     * stored -1 checks its "last opened" row.
     */
    protected int mSelectedOptionId = -1;

    public OptionsDlg() {

    }

    public void setOnOptionsDlgResultListener(final OnOptionsDlgResultListener listener) {
        mListener = listener;
    }

    public void setSelecteOptionId(final int optionId) {
        mSelectedOptionId = optionId;
    }

    public int getSelecteOptionId() {
        return mSelectedOptionId;
    }

    /**
     * Rows are built only in onCreateView, so options must be added before it runs; later
     * additions do not appear in an open dialog.
     */
    public void addOption(final int optionId, final String optionText) {
        mOptions.add(new Pair<Integer, String>(optionId, optionText));
    }

    public void addOption(final int optionId, final int optionTextResId) {
        // The text is looked up through AppContext when addOption is called, not when the row is
        // built.
        mOptions.add(new Pair<Integer, String>(optionId, AppContext.getResString(optionTextResId)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = createView(inflater, container);
        final LinearLayout contentLayout = getContentView(rootView);

        for (final Pair<Integer, String> option : mOptions) {
            if (option == null) {
                continue;
            }

            // Each row is built in code: height and side padding come from dimension resources,
            // the text from the pair, and the id is stored as the view tag for uncheckOther.
            final RadioControl optionView = new RadioControl(inflater.getContext());
            optionView.setButtonRight();
            optionView.showDivider();
            optionView.setTextColor(R.attr.color_frontmedium);
            optionView.setPadding(AppContext.getResDimension(R.dimen.margin_medium), 0, AppContext.getResDimension(R.dimen.margin_medium), 0);
            optionView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppContext.getResDimension(R.dimen.size_medium))
            );
            optionView.setText(option.second);
            optionView.setTag(option.first);

            // Compares the int with the Integer by unboxing. Only the matching row starts checked;
            // the rows are new, so no others need clearing.
            if (mSelectedOptionId == option.first) {
                optionView.setChecked(true);
            }

            // The listener captures this row's option, so each row reports its own id.
            optionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSelectedOptionId = option.first;
                    uncheckOther(mSelectedOptionId);

                    onOptionSelected();
                }
            });

            contentLayout.addView(optionView);
        }

        return rootView;
    }

    /**
     * Walks the content container's children and skips anything that is not a RadioControl or has
     * no Integer tag. It unchecks rows whose tag differs from optionId by equals, so ids are
     * compared by value, not by identity.
     */
    private final void uncheckOther(final Integer optionId) {
        final LinearLayout contentLayout = getContentView(getView());
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (!RadioControl.class.isInstance(contentLayout.getChildAt(i))) {
                continue;
            }
            final Object tag = contentLayout.getChildAt(i).getTag();
            if ((tag != null) && Integer.class.isInstance(tag) && !optionId.equals(tag)) {
                ((RadioControl) contentLayout.getChildAt(i)).setChecked(false);
            }
        }
    }

    /**
     * Dismisses the dialog first, then reports the id. With no listener, the id can still be read
     * through getSelecteOptionId.
     */
    protected void onOptionSelected() {
        getDialog().dismiss();
        if (mListener != null) {
            mListener.onOptionSelected(mSelectedOptionId);
        }
    }

    /**
     * Picker for the sort key, in which the positive button gives descending order and the neutral
     * button ascending; getSortBy combines the key and the button.
     */
    public final static class SortByDlg extends OptionsDlg {

        public final static int SORT_DATE = 1;
        public final static int SORT_CONTACT = 2;
        public final static int SORT_DIRECTION = 3;
        public final static int SORT_DURATION = 4;

        public SortByDlg() {
            this.setTitle(R.string.sortby_title);
            this.setPositiveText(R.string.sortby_desc);
            this.setNeutralText(R.string.sortby_asc);
            this.addOption(SORT_DATE, R.string.by_date);
            this.addOption(SORT_CONTACT, R.string.by_contact);
            this.addOption(SORT_DIRECTION, R.string.by_direction);
            this.addOption(SORT_DURATION, R.string.by_duration);
        }

        /**
         * Left empty, so a tap only marks the key and the dialog stays open until a button is
         * pressed.
         */
        @Override
        protected void onOptionSelected() {
        }

        /**
         * Maps a stored sort value to its key, dropping the direction; a value that matches no
         * case leaves the selection unchanged.
         */
        public void setSortBy(final int sortBy) {
            switch (sortBy) {
                case AppPrefereces.SortBy.DIRECTION_DESC:
                case AppPrefereces.SortBy.DIRECTION_ASC:
                    setSelecteOptionId(SORT_DIRECTION);
                    break;
                case AppPrefereces.SortBy.DURATION_DESC:
                case AppPrefereces.SortBy.DURATION_ASC:
                    setSelecteOptionId(SORT_DURATION);
                    break;
                case AppPrefereces.SortBy.CONTACT_DESC:
                case AppPrefereces.SortBy.CONTACT_ASC:
                    setSelecteOptionId(SORT_CONTACT);
                    break;
                case AppPrefereces.SortBy.DATE_DESC:
                case AppPrefereces.SortBy.DATE_ASC:
                    setSelecteOptionId(SORT_DATE);
                    break;
            }
        }

        /**
         * A positive result gives the descending variant, and any other result the ascending one.
         * Example: key SORT_DURATION with RESULT_POSITIVE gives DURATION_DESC. With no key chosen
         * (-1), no case matches and DATE_DESC is returned whatever the result.
         */
        public int getSortBy(int result) {
            int sortBy = AppPrefereces.SortBy.DATE_DESC;
            switch (mSelectedOptionId) {
                case SORT_DIRECTION:
                    sortBy = (result == RESULT_POSITIVE ? AppPrefereces.SortBy.DIRECTION_DESC : AppPrefereces.SortBy.DIRECTION_ASC);
                    break;
                case SORT_DURATION:
                    sortBy = (result == RESULT_POSITIVE ? AppPrefereces.SortBy.DURATION_DESC : AppPrefereces.SortBy.DURATION_ASC);
                    break;
                case SORT_CONTACT:
                    sortBy = (result == RESULT_POSITIVE ? AppPrefereces.SortBy.CONTACT_DESC : AppPrefereces.SortBy.CONTACT_ASC);
                    break;
                case SORT_DATE:
                    sortBy = (result == RESULT_POSITIVE ? AppPrefereces.SortBy.DATE_DESC : AppPrefereces.SortBy.DATE_ASC);
                    break;
            }
            return sortBy;
        }
    }

    /**
     * Option ids are taken straight from AppPrefereces.GroupBy, so the reported id is the
     * preference value itself; the given value is preselected.
     */
    public static final OptionsDlg newGroupByDlg(final int groupBy) {
        OptionsDlg dlg = new OptionsDlg();
        dlg.setTitle(R.string.groupby_title);
        dlg.setNegativeText(R.string.dialog_cancel);
        dlg.addOption(AppPrefereces.GroupBy.DATE, R.string.by_date);
        dlg.addOption(AppPrefereces.GroupBy.CONTACT, R.string.by_contact);
        dlg.addOption(AppPrefereces.GroupBy.DIRECTION, R.string.by_direction);
        dlg.addOption(AppPrefereces.GroupBy.NONE, R.string.by_none);
        dlg.setSelecteOptionId(groupBy);
        return dlg;
    }

    public static final OptionsDlg newExportDlg() {
        OptionsDlg dlg = new OptionsDlg();
        dlg.setTitle(R.string.exportformat_title);
        dlg.setNegativeText(R.string.dialog_cancel);
        dlg.addOption(ExportCSV, R.string.exportformat_csv);
        dlg.addOption(ExportXML, R.string.exportformat_xml);
        dlg.setSelecteOptionId(ExportCSV);
        return dlg;
    }

    /**
     * Preselects the stored tab setting, or the log tab when none is stored; -1 stands for the
     * "last opened" row.
     */
    public static final OptionsDlg newSelectedTabDlg() {
        OptionsDlg dlg = new OptionsDlg();
        dlg.setTitle(R.string.setting_selecttab_name);
        dlg.setNegativeText(R.string.dialog_cancel);
        dlg.addOption(-1, R.string.tab_main_lastopened);
        dlg.addOption(TabHeaderMain.ItemTabId.LOG, R.string.tab_main_log);
        dlg.addOption(TabHeaderMain.ItemTabId.DIALER, R.string.tab_main_dialer);
        dlg.addOption(TabHeaderMain.ItemTabId.CONTACTS, R.string.tab_main_contact);
        dlg.addOption(TabHeaderMain.ItemTabId.FAVORITES, R.string.tab_main_favorite);
        dlg.setSelecteOptionId(AppPrefereces.getIntPref(AppPrefereces.PrefKey.TAB_OPEN_SETTING, TabHeaderMain.ItemTabId.LOG));
        return dlg;
    }

    /**
     * Ids are the stored date-format values. Rows appear in the order they are added, not in id
     * order, so each backspace variant sits just above its minus variant.
     */
    public static final OptionsDlg newDateFormatDlg() {
        OptionsDlg dlg = new OptionsDlg();
        dlg.setTitle(R.string.setting_dateformat_name);
        dlg.setNegativeText(R.string.dialog_cancel);
        dlg.addOption(0, R.string.setting_dateformat_default);
        dlg.addOption(1, R.string.dateformat_mmddyyyy_backspace);
        dlg.addOption(5, R.string.dateformat_mmddyyyy_minus);
        dlg.addOption(2, R.string.dateformat_ddmmyyyy_backspace);
        dlg.addOption(6, R.string.dateformat_ddmmyyyy_minus);
        dlg.addOption(3, R.string.dateformat_mmdd_backspace);
        dlg.addOption(7, R.string.dateformat_mmdd_minus);
        dlg.addOption(4, R.string.dateformat_ddmm_backspace);
        dlg.addOption(8, R.string.dateformat_ddmm_minus);
        dlg.setSelecteOptionId(AppPrefereces.getIntPref(AppPrefereces.PrefKey.DATEFORMAT, 0));
        return dlg;
    }

}
