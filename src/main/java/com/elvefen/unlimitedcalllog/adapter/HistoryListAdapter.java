/*
 * Binds call log entries to list rows. Each row shows the call's relative time, number, date and
 * time, direction and type icons, and duration. updateResult swaps the backing list. getItem
 * returns null for a null list or an out-of-range position, and getView then returns the row
 * without binding it. When the inflated row is a SwipeViewGroup, getView also hands it the entry
 * and the action listener.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.controls.SwipeViewGroup;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import java.util.ArrayList;

public final class HistoryListAdapter extends BaseAdapter {

	static class ViewHolder {
		protected TextView mCallRelTime;
		protected TextView mCallNumber;
		protected TextView mCallDate;
		protected ImageView mCallType;
		protected TextView mCallDuration;
		protected ImageView mCallDirection;
	}

	protected final LayoutInflater mInflater;
	protected IActionListener mActionListener;
	protected ArrayList<LogInfo> mResult;

	public HistoryListAdapter(LayoutInflater inflater, IActionListener actionListener) {
		mInflater = inflater;
		mActionListener = actionListener;
	}

	/**
	 * Stores the list only and calls no notifyDataSetChanged; a null list gives a count of zero.
	 */
	public final void updateResult(ArrayList<LogInfo> result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		return mResult == null ? 0 : mResult.size();
	}

	@Override
	public LogInfo getItem(int position) {
		return mResult == null ? null : position < mResult.size() ? mResult
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// The row is inflated or reused before the item lookup, so even a null item yields a
		// non-null view.
		if (row == null) {
			row = mInflater.inflate(R.layout.list_log_contact, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mCallRelTime = (TextView) row
					.findViewById(R.id.callRelTime);
			viewHolder.mCallNumber = (TextView) row
					.findViewById(R.id.callNumber);
			viewHolder.mCallDate = (TextView) row.findViewById(R.id.callDate);
			viewHolder.mCallType = (ImageView) row.findViewById(R.id.callType);
			viewHolder.mCallDuration = (TextView) row
					.findViewById(R.id.callDuration);
			viewHolder.mCallDirection = (ImageView) row
					.findViewById(R.id.callDirection);
			row.setTag(viewHolder);
		}

		LogInfo logInfo = getItem(position);
		if (logInfo != null) {
			ViewHolder holder = (ViewHolder) row.getTag();
			final Context context = row.getContext();

			// Both the relative and the absolute time texts come from the same mDate value through
			// DateTimeUtil.
			holder.mCallRelTime.setText(DateTimeUtil.getRelativeTimeFormat(logInfo.mDate));
			holder.mCallNumber.setText(logInfo.mNumber);
			holder.mCallDate.setText(DateTimeUtil.getDateTimeFormat(logInfo.mDate));
			holder.mCallDirection.setImageDrawable(ThemeUtils.instance().getCallDirection(context, logInfo.mDirection));
			holder.mCallType.setImageDrawable(ThemeUtils.instance().getCallType(context, logInfo.mType));
						
			holder.mCallDuration.setText(DateTimeUtil.getDuration(logInfo.mDuration));			
			
			// Only a row whose root view is a SwipeViewGroup receives the entry and
			// mActionListener. Any other row is bound with text and icons alone.
			if (SwipeViewGroup.class.isInstance(row)) {
				((SwipeViewGroup)row).setLogInfo(logInfo, mActionListener);
			}
		}
		return row;
	}
}
