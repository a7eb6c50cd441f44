/*
 * Shows a filter dialog whose date-range, call-direction and record-type sections all edit one
 * FilterData held in mFilterData. A factory method sets the title and button texts and which
 * sections are shown. onCreateView then inflates the layout, and the three create methods attach
 * click listeners and draw the starting state. Each listener changes a field of mFilterData and
 * then calls the matching update method, which redraws that one section from mFilterData alone, so
 * the views keep no state of their own. Callers read the edited criteria through getFilterData.
 */
package com.elvefen.unlimitedcalllog.dialog;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.controls.RadioControl;
import com.elvefen.unlimitedcalllog.data.FilterData;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public class FilterDlg extends DialogBase {

    /**
     * Theme attribute ids that ThemeUtils resolves to colours in updateDateContainer. The weak
     * colour greys out the start/end rows while the date criterion is not 3; the medium colour is
     * used when it is.
     */
    private final static int colorDisableAttrId = R.attr.color_frontweak;
    private final static int colorEnableAttrId = R.attr.color_frontmedium;

    /**
     * The criteria being edited. Every factory method sets it, and each create and update method
     * returns early while it is null.
     */
    protected FilterData mFilterData;

    /**
     * Section visibility flags, true by default; only newStatisticsFilterInstance clears any of
     * them (direction and type). A false flag makes the create method hide the section and the
     * update method do nothing.
     */
    protected boolean mShowDate = true;
    protected boolean mShowDirection = true;
    protected boolean mShowType = true;

    /**
     * Builds a dialog for filtering the log. A null argument starts from an empty FilterData;
     * otherwise the dialog keeps the object returned by clone(), not the argument itself.
     */
    public static FilterDlg newLogFilterInstance(final FilterData filterData) {
        FilterDlg dlg = new FilterDlg();
        if (filterData == null) {
            dlg.mFilterData = new FilterData();
        } else {
            dlg.mFilterData = filterData.clone();
        }
        dlg.setTitle(R.string.filter_title);
        dlg.setPositiveText(R.string.filter_title);
        dlg.setNegativeText(R.string.clear_title);
        return dlg;
    }

    /**
     * Builds a selection dialog that always starts from an empty FilterData, whatever criteria
     * were used before, and has a cancel button where the filter dialogs have a clear button.
     */
    public static FilterDlg newLogSelectInstance() {
        FilterDlg dlg = new FilterDlg();
        dlg.mFilterData = new FilterData();
        dlg.setTitle(R.string.select_title);
        dlg.setPositiveText(R.string.select_title);
        dlg.setNegativeText(R.string.dialog_cancel);
        return dlg;
    }

    /**
     * Same as newLogFilterInstance, except that the direction and type sections are hidden, so
     * only the date section can be edited.
     */
    public static FilterDlg newStatisticsFilterInstance(final FilterData filterData) {
        FilterDlg dlg = new FilterDlg();
        if (filterData == null) {
            dlg.mFilterData = new FilterData();
        } else {
            dlg.mFilterData = filterData.clone();
        }
        dlg.setTitle(R.string.filter_title);
        dlg.setPositiveText(R.string.filter_title);
        dlg.setNegativeText(R.string.clear_title);
        dlg.mShowDirection = false;
        dlg.mShowType = false;
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the content container itself, so each
        // findViewById below searches inside that container.
        final View rootView = createView(inflater, container);
        final View contentView = inflater.inflate(R.layout.dialog_filter, getContentView(rootView), true);
        // When mFilterData is null, as in a dialog built with the bare constructor, the layout is
        // left as inflated, with no listeners attached.
        if (mFilterData != null) {
            createDateContainer(contentView);
            createDirectionContainer(contentView);
            createTypeContainer(contentView);
        }
        return rootView;
    }

    /**
     * Returns the edited criteria; a dialog with no data gives a fresh empty FilterData rather
     * than null.
     */
    public FilterData getFilterData() {
        if (mFilterData == null) {
            return new FilterData();
        }
        // Runs on each read, on the same object the dialog keeps editing, not on a separate
        // instance.
        mFilterData.refreshEmptyDateStartEnd();

        return mFilterData;
    }

    private void createDateContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null)) {
            return;
        }

        // A hidden section is set to GONE and gets no listeners; updateDateContainer also returns
        // early on the same flag.
        if (!mShowDate) {
            contentView.findViewById(R.id.filterDateContainer).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.filterDateContainer).setVisibility(View.VISIBLE);

            // The remove, this-month, last-month and between rows pass 0, 1, 2 or 3 to
            // setDateCriteria and then redraw. Only 3 turns on the start and end controls.
            contentView.findViewById(R.id.filterDateRemove).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.setDateCriteria(0);
                    updateDateContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDateThisMonth).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.setDateCriteria(1);
                    updateDateContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDateLastMonth).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.setDateCriteria(2);
                    updateDateContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDateBetween).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.setDateCriteria(3);
                    updateDateContainer(contentView);
                }
            });
            // Opens a platform date picker seeded from getStartDate(); the chosen day is stored as
            // the value DateTimeUtil.getStartDay returns for it.
            contentView.findViewById(R.id.filterDateStartSelect).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Time startDate = mFilterData.getStartDate();
                    DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            mFilterData.mDateStart = DateTimeUtil.getStartDay(year, month, day);
                            // Keeps the start no later than the end when an end is set (0 means no
                            // end). Example: the end is the end of the 10th and the user picks the
                            // 12th; the start becomes the start of the 10th and a toast reports
                            // the bad range.
                            if ((mFilterData.mDateEnd != 0) && (mFilterData.mDateStart > mFilterData.mDateEnd)) {
                                mFilterData.mDateStart = DateTimeUtil.getStartDay(mFilterData.mDateEnd);
                                Toast.makeText(getActivity(), R.string.errmessage_startenddate, Toast.LENGTH_LONG).show();
                            }
                            updateDateContainer(contentView);
                        }
                    }, startDate.year, startDate.month, startDate.monthDay);
                    dateDlg.show();
                }
            });
            // Zero marks "no start date": updateDateContainer shows an empty label for it, and the
            // range checks in the pickers skip it.
            contentView.findViewById(R.id.filterDateStartDelete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDateStart = 0;
                    updateDateContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDateEndSelect).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Time endDate = mFilterData.getEndDate();
                    DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // The picked day is turned into its start and then into the end of
                            // that day, so the stored end covers the whole chosen date.
                            mFilterData.mDateEnd = DateTimeUtil.getEndDay(DateTimeUtil.getStartDay(year, month, day));
                            // Mirrors the start check. If a start is set and lies after the new
                            // end, the end becomes the end of the start's day, which leaves a
                            // one-day range, and a toast is shown.
                            if ((mFilterData.mDateStart != 0) && (mFilterData.mDateStart > mFilterData.mDateEnd)) {
                                mFilterData.mDateEnd = DateTimeUtil.getEndDay(mFilterData.mDateStart);
                                Toast.makeText(getActivity(), R.string.errmessage_startenddate, Toast.LENGTH_LONG).show();
                            }
                            updateDateContainer(contentView);
                        }
                    }, endDate.year, endDate.month, endDate.monthDay);
                    dateDlg.show();
                }
            });
            contentView.findViewById(R.id.filterDateEndDelete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDateEnd = 0;
                    updateDateContainer(contentView);
                }
            });

            // Draws the starting state from mFilterData after all listeners are attached.
            updateDateContainer(contentView);
        }
    }

    /**
     * Redraws the date section from mFilterData: radio checks, clickability, colours and both date
     * labels. It can run after every change because it sets each of these states again each time.
     */
    private void updateDateContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null) || !mShowDate) {
            return;
        }

        ((RadioControl) contentView.findViewById(R.id.filterDateThisMonth)).setChecked(mFilterData.mDateCriteria == 1);
        ((RadioControl) contentView.findViewById(R.id.filterDateLastMonth)).setChecked(mFilterData.mDateCriteria == 2);

        // colorId starts as the enabled colour, and the else branch swaps in the disabled one.
        // That single value is then applied to all six title, label and icon views below.
        int colorId = ThemeUtils.instance().getColorAttribute(contentView.getContext(), colorEnableAttrId);
        // Only criterion 3 (between) makes the start and end selectors and delete icons clickable.
        // For any other value they stay visible, but setClickable(false) stops taps from reaching
        // the listeners attached in createDateContainer.
        if (mFilterData.mDateCriteria == 3) {
            ((RadioControl) contentView.findViewById(R.id.filterDateBetween)).setChecked(true);
            contentView.findViewById(R.id.filterDateStartSelect).setClickable(true);
            contentView.findViewById(R.id.filterDateStartDelete).setClickable(true);
            contentView.findViewById(R.id.filterDateEndSelect).setClickable(true);
            contentView.findViewById(R.id.filterDateEndDelete).setClickable(true);

            ThemeUtils.instance().updateBackgroundColor(contentView.findViewById(R.id.filterDateStartSelect), R.attr.color_main, 0);
            ThemeUtils.instance().updateBackgroundColor(contentView.findViewById(R.id.filterDateEndSelect), R.attr.color_main, 0);
        } else {
            ((RadioControl) contentView.findViewById(R.id.filterDateBetween)).setChecked(false);
            contentView.findViewById(R.id.filterDateStartSelect).setClickable(false);
            contentView.findViewById(R.id.filterDateStartDelete).setClickable(false);
            contentView.findViewById(R.id.filterDateEndSelect).setClickable(false);
            contentView.findViewById(R.id.filterDateEndDelete).setClickable(false);

            ThemeUtils.instance().updateBackgroundColor(contentView.findViewById(R.id.filterDateStartSelect), R.attr.color_frontweak, 0);
            ThemeUtils.instance().updateBackgroundColor(contentView.findViewById(R.id.filterDateEndSelect), R.attr.color_frontweak, 0);

            colorId = ThemeUtils.instance().getColorAttribute(contentView.getContext(), colorDisableAttrId);
        }

        ((TextView) contentView.findViewById(R.id.filterDateStartTitle)).setTextColor(colorId);
        ((TextView) contentView.findViewById(R.id.filterDateStartSelect)).setTextColor(colorId);
        ((ImageView) contentView.findViewById(R.id.filterDateStartDelete)).setColorFilter(colorId);
        ((TextView) contentView.findViewById(R.id.filterDateEndTitle)).setTextColor(colorId);
        ((TextView) contentView.findViewById(R.id.filterDateEndSelect)).setTextColor(colorId);
        ((ImageView) contentView.findViewById(R.id.filterDateEndDelete)).setColorFilter(colorId);

        // A zero date shows an empty label; any other value is formatted with
        // DateTimeUtil.getDateFormat.
        if (mFilterData.mDateStart == 0) {
            ((TextView) contentView.findViewById(R.id.filterDateStartSelect)).setText("");
        } else {
            ((TextView) contentView.findViewById(R.id.filterDateStartSelect)).setText(DateTimeUtil.getDateFormat(mFilterData.mDateStart, false));
        }

        if (mFilterData.mDateEnd == 0) {
            ((TextView) contentView.findViewById(R.id.filterDateEndSelect)).setText("");
        } else {
            ((TextView) contentView.findViewById(R.id.filterDateEndSelect)).setText(DateTimeUtil.getDateFormat(mFilterData.mDateEnd, false));
        }
    }

    /**
     * The direction section follows the date section's pattern: remove, incoming, outgoing and
     * missed write 0, 1, 2 and 3 straight into mDirectionCriteria before redrawing.
     */
    private void createDirectionContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null)) {
            return;
        }

        if (!mShowDirection) {
            contentView.findViewById(R.id.filterDirectionContainer).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.filterDirectionContainer).setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.filterDirectionRemove).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDirectionCriteria = 0;
                    updateDirectionContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDirectionIncoming).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDirectionCriteria = 1;
                    updateDirectionContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDirectionOutgoing).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDirectionCriteria = 2;
                    updateDirectionContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterDirectionMissed).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mDirectionCriteria = 3;
                    updateDirectionContainer(contentView);
                }
            });

            updateDirectionContainer(contentView);
        }
    }

    /**
     * Checks at most one of the three direction radios; for 0 (remove), or any value other than 1
     * to 3, none is checked.
     */
    private void updateDirectionContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null) || !mShowDirection) {
            return;
        }

        ((RadioControl) contentView.findViewById(R.id.filterDirectionIncoming)).setChecked(mFilterData.mDirectionCriteria == 1);
        ((RadioControl) contentView.findViewById(R.id.filterDirectionOutgoing)).setChecked(mFilterData.mDirectionCriteria == 2);
        ((RadioControl) contentView.findViewById(R.id.filterDirectionMissed)).setChecked(mFilterData.mDirectionCriteria == 3);
    }

    /**
     * Type section: remove, call and SMS write 0, 1 and 2 into mTypeCriteria, then redraw.
     */
    private void createTypeContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null)) {
            return;
        }

        if (!mShowType) {
            contentView.findViewById(R.id.filterTypeContainer).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.filterTypeContainer).setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.filterTypeRemove).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mTypeCriteria = 0;
                    updateTypeContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterTypeCall).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mTypeCriteria = 1;
                    updateTypeContainer(contentView);
                }
            });
            contentView.findViewById(R.id.filterTypeSms).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFilterData.mTypeCriteria = 2;
                    updateTypeContainer(contentView);
                }
            });

            updateTypeContainer(contentView);
        }
    }

    /**
     * Checks the call radio for 1 and the SMS radio for 2; 0 leaves both unchecked.
     */
    private void updateTypeContainer(final View contentView) {
        if ((contentView == null) || (mFilterData == null) || !mShowType) {
            return;
        }

        ((RadioControl) contentView.findViewById(R.id.filterTypeCall)).setChecked(mFilterData.mTypeCriteria == 1);
        ((RadioControl) contentView.findViewById(R.id.filterTypeSms)).setChecked(mFilterData.mTypeCriteria == 2);
    }

}
