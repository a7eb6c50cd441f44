/*
 * Fills a statistics screen for one ContactDetailsInfo with three sections: voice call counts and
 * durations per direction, text message counts per direction, and the longest incoming and
 * outgoing calls. setData stores the details, and onCreateView asks mStatus for a LOGS refresh.
 * When refreshData sees that refresh pending, updateStatisctics reads getStatistics and writes
 * each row through the setHeaderItem, setLogItem, setSmsItem and setDurationItem helpers. Nothing
 * is drawn until both the details are set and the fragment view exists.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.GUIWrapperUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public final class StatisticsFragment extends BaseFragment {

    /**
     * Source of every number shown. It is null until setData runs, and while it is null
     * updateStatisctics leaves the layout as it was inflated.
     */
    private ContactDetailsInfo mContactDetails = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        // Rows are not filled here; only the LOGS refresh request is made, and refreshData handles
        // it later.
        mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);

        return view;
    }

    /**
     * Only stores the reference; the screen changes on the next LOGS refresh, not on this call.
     */
    public final void setData(ContactDetailsInfo details) {
        mContactDetails = details;
    }

    @Override
    protected void refreshData(int type) {
        // refreshDone is called for every type that isRefresh reports, so requests other than LOGS
        // are cleared without a redraw.
        if (mStatus.isRefresh(type)) {
            if (type == BroadcastMessage.RefreshType.LOGS) {
                updateStatisctics();
            }
            mStatus.refreshDone(type);
        }
    }

    private final void updateStatisctics() {
        View view = getView();
        // getView is null before onCreateView returns and after the view is destroyed, so together
        // these checks keep the helpers from running on a missing view or missing data.
        if (mContactDetails != null && view != null) {
            ContactDetailsInfo.Statistics info = mContactDetails.getStatistics();

            // ***************************************************************
            // phones
            // ***************************************************************

            // header
            setHeaderItem(view.findViewById(R.id.stat_log_header), R.string.callstaticstics_voicecalls);
            // incoming
            setLogItem(view.findViewById(R.id.stat_log_incoming),
                    LogInfo.LogDirection.INCOMING, info.mNumberPhonesIncoming,
                    info.mDurationPhonesIncoming);
            // outgoing
            setLogItem(view.findViewById(R.id.stat_log_outgoing),
                    LogInfo.LogDirection.OUTGOING, info.mNumberPhonesOutgoing,
                    info.mDurationPhonesOutgoing);
            // missed
            setLogItem(view.findViewById(R.id.stat_log_missed),
                    LogInfo.LogDirection.MISSED, info.mNumberPhonesMissed, 0);
            // rejected
            if (info.mTotalRejected > 0) {
                // The rejected row appears only when mTotalRejected is above zero, while its count
                // comes from mNumberPhonesRejected. Like the missed row, it is given a duration of
                // 0.
                view.findViewById(R.id.stat_log_rejected).setVisibility(View.VISIBLE);
                setLogItem(view.findViewById(R.id.stat_log_rejected),
                        LogInfo.LogDirection.REJECTED, info.mNumberPhonesRejected, 0);
            } else {
                // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
                view.findViewById(R.id.stat_log_rejected).setVisibility(View.GONE);
            }
            // total
            setLogItem(view.findViewById(R.id.stat_log_total), -1,
                    info.mNumberPhones, info.mDurationPhones);

            // ***************************************************************
            // SMS
            // ***************************************************************

            // header
            setHeaderItem(view.findViewById(R.id.stat_sms_header), R.string.callstaticstics_textmessages);
            // incoming
            setSmsItem(view.findViewById(R.id.stat_sms_incoming),
                    LogInfo.LogDirection.INCOMING, info.mNumberMessagesIncoming);
            // outgoing
            setSmsItem(view.findViewById(R.id.stat_sms_outgoing),
                    LogInfo.LogDirection.OUTGOING, info.mNumberMessagesOutgoing);
            // total
            setSmsItem(view.findViewById(R.id.stat_sms_total), -1,
                    info.mNumberMessages);

            // ***************************************************************
            // duration
            // ***************************************************************

            setHeaderItem(view.findViewById(R.id.stat_duration_header), R.string.callstaticstics_callduration);
            // A date above zero marks that a longest incoming call exists. When
            // getStatisticsForContact is true, the name is passed as empty, and setDurationItem
            // then hides the name line.
            if (info.mLongerIncomingDurationDate > 0) {
                setDurationItem(view.findViewById(R.id.stat_duration_incoming), LogInfo.LogDirection.INCOMING,
                        R.string.callstaticstics_longestincoming,
                        DateTimeUtil.getDateTimeFormat(info.mLongerIncomingDurationDate),
                        info.mLongerIncomingDurationTime,
                        mContactDetails.getStatisticsForContact() ? "" : info.mLongerIncomingDurationName);
            } else {
                // With no longest call, the row still shows its icon and title but gets an empty
                // date, a duration of 0 and no name line. This overwrites any values left from an
                // earlier refresh.
                setDurationItem(view.findViewById(R.id.stat_duration_incoming), LogInfo.LogDirection.INCOMING,
                        R.string.callstaticstics_longestincoming,
                        "",
                        0,
                        "");
            }

            // Same rule as the incoming row, using the outgoing date, time and name fields.
            if (info.mLongerOutgoingDurationDate > 0) {
                setDurationItem(view.findViewById(R.id.stat_duration_outgoing), LogInfo.LogDirection.OUTGOING,
                        R.string.callstaticstics_longestoutgoing,
                        DateTimeUtil.getDateTimeFormat(info.mLongerOutgoingDurationDate),
                        info.mLongerOutgoingDurationTime,
                        mContactDetails.getStatisticsForContact() ? "" : info.mLongerOutgoingDurationName);
            } else {
                setDurationItem(view.findViewById(R.id.stat_duration_outgoing), LogInfo.LogDirection.OUTGOING,
                        R.string.callstaticstics_longestoutgoing,
                        "",
                        0,
                        "");
            }
        }
    }

    /**************************************************************************
     * Helper
     **************************************************************************/

    private final void setHeaderItem(View view, int headerResId) {
        // Every helper skips a null row view, which is what findViewById returns when the id is
        // not in the inflated layout.
        if (view != null) {
            ((TextView) view.findViewById(R.id.statHeader)).setText(AppContext
                    .getResStringUpper(headerResId));
        }
    }

    private final void setLogItem(View view, int direction, int callsNumber,
            int callDuration) {
        if (view != null) {
            // -1 marks the total row: the title becomes the upper-case total string and the icon
            // stays as the layout set it. Any other value picks the icon and the name from the
            // LogInfo direction.
            if (direction != -1) {
                ((ImageView) view.findViewById(R.id.stat_log_image))
                        .setImageDrawable(ThemeUtils.instance().getCallDirection(
                                view.getContext(), direction));
                ((TextView) view.findViewById(R.id.stat_log_title))
                        .setText(GUIWrapperUtil.getCallDirectionName(direction));
            } else {
                ((TextView) view.findViewById(R.id.stat_log_title))
                        .setText(AppContext.getResStringUpper(R.string.callstaticstics_total));
            }
            ((TextView) view.findViewById(R.id.stat_log_number)).setText(
                    GUIWrapperUtil.getCallsNumber(callsNumber));
            ((TextView) view.findViewById(R.id.stat_log_duration))
                    .setText(DateTimeUtil.getDuration(callDuration));
        }
    }

    private final void setSmsItem(View view, int direction, int smsNumber) {
        if (view != null) {
            // Same -1 total rule as setLogItem, applied to the message rows, which have no
            // duration field.
            if (direction != -1) {
                ((ImageView) view.findViewById(R.id.stat_sms_image))
                        .setImageDrawable(ThemeUtils.instance().getCallDirection(
                                view.getContext(), direction));
                ((TextView) view.findViewById(R.id.stat_sms_title))
                        .setText(GUIWrapperUtil.getCallDirectionName(direction));
            } else {
                ((TextView) view.findViewById(R.id.stat_sms_title))
                        .setText(AppContext.getResStringUpper(R.string.callstaticstics_total));
            }
            ((TextView) view.findViewById(R.id.stat_sms_number)).setText(
                    GUIWrapperUtil.getMessagesNumber(smsNumber));
        }
    }

    private final void setDurationItem(View view, int direction,
            int titleResId, final String date, int duration,
            final String contactName) {
        // Unlike the other row helpers, this one has no total case, so direction always sets the
        // icon.
        if (view != null) {
            ((ImageView) view.findViewById(R.id.stat_duration_image))
                    .setImageDrawable(ThemeUtils.instance().getCallDirection(
                            view.getContext(), direction));
            ((TextView) view.findViewById(R.id.stat_duration_title))
                    .setText(titleResId);
            ((TextView) view.findViewById(R.id.stat_duration_date))
                    .setText(date);
            ((TextView) view.findViewById(R.id.stat_duration_duration))
                    .setText(DateTimeUtil.getDuration(duration));
            // A null or empty name hides the name line with GONE; otherwise the line is shown and
            // filled. For example, per-contact statistics pass "" here, so the line is hidden.
            if (!TextUtils.isEmpty(contactName)) {
                view.findViewById(R.id.stat_duration_contactname).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.stat_duration_contactname)).setText(contactName);
            } else {
                view.findViewById(R.id.stat_duration_contactname).setVisibility(View.GONE);
            }
        }
    }
}
