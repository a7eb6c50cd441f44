/*
 * Backs a list of dialer search matches and also listens to that list's scrolling. getView binds
 * each match's contact image, name and number. It highlights the name against mFilter, but
 * highlights the number only once the filter reaches DialerSearchInfo.MIN_SEARCH_NUMBER
 * characters. onScrollStateChanged sets mInScroll, which getView reads to choose between
 * cached-only and full image lookups. When scrolling settles, it asks for a rebind so rows drawn
 * during a fling get full images.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.DialerSearchInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.Utils;

import java.util.ArrayList;

public final class DialerResultListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	static class ViewHolder {
		protected ImageView mContactImage;
		protected TextView mContactName;
		protected TextView mNumber;
	}
	
	protected final LayoutInflater mInflater;
	/**
	 * Set only by the constructor here; a null list gives a count of zero and a null item.
	 */
	protected ArrayList<DialerSearchInfo> mResult;
	/**
	 * Must be non-null, because getView calls length() on it for every bound row.
	 */
	protected String mFilter;
	/**
	 * True only while the list is flinging; onScrollStateChanged sets it and getView reads it on
	 * each bind.
	 */
	protected boolean mInScroll;

	public DialerResultListAdapter(LayoutInflater inflater,
			ArrayList<DialerSearchInfo> result, String filter) {
		mInflater = inflater;
		mResult = result;
		mFilter = filter;
		mInScroll = false;
	}

	@Override
	public int getCount() {
		return mResult == null ? 0 : mResult.size();
	}

	@Override
	public DialerSearchInfo getItem(int position) {
		return mResult == null ? null : mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem does no range check, so position must stay below getCount(); null comes back
		// only when mResult is null.
		DialerSearchInfo dialerSearchInfo = getItem(position);

		if (dialerSearchInfo != null) {
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.list_dialer_result, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.mContactImage = (ImageView) row
						.findViewById(R.id.dialerListImage);
				viewHolder.mContactName = (TextView) row
						.findViewById(R.id.dialerListName);
				viewHolder.mNumber = (TextView) row
						.findViewById(R.id.dialerListNumber);
				row.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) row.getTag();
			final Context context = row.getContext();

			// While flinging only cached images are used
			if (mInScroll) {
				holder.mContactImage.setImageDrawable(ContactImageManager
						.instance().getContactImageCached(context, dialerSearchInfo.mPhotoId));
			} else {
				holder.mContactImage.setImageDrawable(ContactImageManager
						.instance().getContactImage(context, dialerSearchInfo.mPhotoId));
			}
				
			holder.mContactName.setText(Utils.getTextHighlight(row.getContext(),
					dialerSearchInfo.mContactName, mFilter, true, true));
			if (mFilter.length() >= DialerSearchInfo.MIN_SEARCH_NUMBER) {
				holder.mNumber.setText(Utils.getTextHighlight(row.getContext(),
						dialerSearchInfo.mNumber, mFilter, false, false));
			} else {
				holder.mNumber.setText(dialerSearchInfo.mNumber);
			}
			return row;
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only SCROLL_STATE_FLING reaches the else branch. A finger-driven scroll counts as
		// settled, so images still load in full while dragging.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mInScroll = false;
			// Rebinding the visible rows lets getView replace the cached-only images set during
			// the fling with full getContactImage lookups.
			notifyDataSetChanged();
		} else {
			mInScroll = true;
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing to do here
	}
}
