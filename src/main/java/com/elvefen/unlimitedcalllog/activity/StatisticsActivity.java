/*
 * Shows call statistics limited to a date range the user picks in a filter dialog. onCreate builds
 * one ContactDetailsInfo from the current filter dates, and onAttachFragment hands that same
 * object to StatisticsFragment. A positive or negative dialog result changes the filter, and any
 * result re-applies its dates and asks the base class's mStatus for a LOGS refresh. refreshData
 * then reloads the shared info, updates the filter icon colour and label, and notifies the
 * fragment, in that order.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.data.FilterData;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;
import com.elvefen.unlimitedcalllog.dialog.FilterDlg;
import com.elvefen.unlimitedcalllog.fragment.StatisticsFragment;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

public final class StatisticsActivity extends BaseActivity implements ActionBarCustom.OnActionBarListener
{
	/**
	 * One instance is shared with StatisticsFragment, so reloading it in refreshData changes what
	 * the fragment shows.
	 */
	public ContactDetailsInfo mContactDetailInfo = null;
	private FilterData mFilterData = new FilterData();
	/**
	 * Last known emptiness of the filter, so updateFilter recolours the action bar icon only when
	 * that state flips.
	 */
	private boolean mEmptyFilter = true;
	private StatisticsFragment mStatisticsFragment = null;
	private ActionBarCustom mActionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Built before setContentView because inflating the layout can attach StatisticsFragment,
		// and onAttachFragment passes this object on.
		this.mContactDetailInfo = new ContactDetailsInfo();
		this.mContactDetailInfo.setStatisticsForContact(false);
		this.mContactDetailInfo.setStatisticsDate(this.mFilterData.mDateStart, this.mFilterData.mDateEnd);
		this.mEmptyFilter = this.mFilterData.isEmpty();

		this.setContentView(R.layout.activity_statistics);

		// action bar item 3 opens the filter dialog
		this.mActionBar = (ActionBarCustom) this.findViewById(R.id.actionBar);
		this.mActionBar.addRightItem(ActionBarCustom.ItemBarId.FILTER, R.drawable.ic_filter, 0);
		this.initView();
		// The return value is ignored here, unlike the dialog callback, which calls refreshData
		// itself when this returns true.
		this.mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);

		if (StatisticsFragment.class.isInstance(fragment))
		{
			this.mStatisticsFragment = ((StatisticsFragment) fragment);
			// The fragment gets the activity's instance rather than a copy of its data.
			this.mStatisticsFragment.setData(this.mContactDetailInfo);
		}
	}

	@Override
	public boolean onActionBarItemClick(int itemBarId, View itemBar)
	{
		boolean result = true;
		// The base class handles its own items first; only ids it leaves unhandled reach the
		// filter check, and any other id returns false.
		if (!super.onActionBarItemClick(itemBarId, itemBar))
		{
			if (itemBarId == ActionBarCustom.ItemBarId.FILTER)
			{
				final FilterDlg dialog = FilterDlg.newStatisticsFilterInstance(this.mFilterData);
				dialog.setOnDialogResultListener(new DialogBase.OnDialogResultListener()
				{
					@Override
					public boolean onDialogResult(int dialogResult)
					{
						if (dialogResult == DialogBase.RESULT_POSITIVE)
						{
							// A positive result replaces the filter with the dialog's data, which
							// began from the mFilterData passed to newStatisticsFilterInstance.
							StatisticsActivity.this.mFilterData = dialog.getFilterData();
						}
						if (dialogResult == DialogBase.RESULT_NEGATIVE)
						{
							// A negative result clears the filter; any other result keeps it, but
							// the dates are still re-applied and a refresh requested below.
							StatisticsActivity.this.mFilterData.reset();
						}

						StatisticsActivity.this.mContactDetailInfo.setStatisticsDate(StatisticsActivity.this.mFilterData.mDateStart,
								StatisticsActivity.this.mFilterData.mDateEnd);
						if (StatisticsActivity.this.mStatus.onDataRefresh(BroadcastMessage.RefreshType.LOGS))
						{
							StatisticsActivity.this.refreshData(BroadcastMessage.RefreshType.LOGS);
						}

						return true;
					}
				});
				dialog.show(this.getSupportFragmentManager(), "");
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	@Override
	protected final void refreshData(int refreshType)
	{
		// Does nothing unless mStatus reports this refresh type as pending; refreshDone clears it
		// only after the fragment has been told.
		if (this.mStatus.isRefresh(refreshType))
		{
			// Reloads the data before the fragment is notified, so the fragment reads the new
			// figures.
			this.mContactDetailInfo.refresh();
			this.updateFilter();
			if (this.mStatisticsFragment != null)
			{
				this.mStatisticsFragment.onDataRefresh(refreshType);
			}
			this.mStatus.refreshDone(refreshType);
		}
	}

	private final void updateFilter()
	{
		if (this.mContactDetailInfo != null)
		{
			// For example, going from an empty filter to one with a start date sets the icon to
			// color_main; a second non-empty filter leaves the colour alone.
			if (this.mEmptyFilter != this.mFilterData.isEmpty())
			{
				this.mEmptyFilter = this.mFilterData.isEmpty();
				if (this.mEmptyFilter)
				{
					this.mActionBar.updateBarItemColor(this.mActionBar.getRightContiner(), ActionBarCustom.ItemBarId.FILTER, R.attr.color_frontmedium);
				}
				else
				{
					this.mActionBar.updateBarItemColor(this.mActionBar.getRightContiner(), ActionBarCustom.ItemBarId.FILTER, R.attr.color_main);
				}
			}

			// A zero date is left out of the label, so a filter with only an end date reads
			// "<title>:  -> <end date>".
			if (this.mFilterData.isEmpty())
			{
				this.findViewById(R.id.statistics_filter).setVisibility(View.GONE);
			}
			else
			{
				final TextView filterView = (TextView) this.findViewById(R.id.statistics_filter);
				filterView.setVisibility(View.VISIBLE);
				StringBuilder filterText = new StringBuilder();
				filterText.append(this.getString(R.string.filter_title));
				filterText.append(": ");
				if (this.mFilterData.mDateStart != 0)
				{
					filterText.append(DateTimeUtil.getDateFormat(this.mFilterData.mDateStart, false));
				}
				filterText.append(" -> ");
				if (this.mFilterData.mDateEnd != 0)
				{
					filterText.append(DateTimeUtil.getDateFormat(this.mFilterData.mDateEnd, false));
				}
				filterView.setText(filterText.toString());
			}
		}
	}
}
