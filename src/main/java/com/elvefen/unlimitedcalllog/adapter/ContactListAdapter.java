/*
 * Feeds a flat list of ContactInfo rows showing photo, name and a star mark. updateResult swaps in
 * a new list and a filter whose matches are highlighted in names. As in the call log adapter,
 * photos come only from cache while the list flings, and the list is redrawn when the fling stops.
 * getPositionFromLetter maps an index letter to a row, and mUseSelect turns off swipe actions on
 * rows.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.controls.SwipeViewGroup;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;
import com.elvefen.unlimitedcalllog.util.Utils;

import java.util.ArrayList;

public final class ContactListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
	protected final LayoutInflater mInflater;
	/**
	 * Null until updateResult is called, in which case the list reports no rows.
	 */
	protected ArrayList<ContactInfo> mResult;
	protected IActionListener mActionListener;
	/**
	 * When mUseSelect is true, rows get no swipe actions.
	 */
	protected boolean mInScroll, mUseSelect;
	protected boolean mHasFilter;
	protected String mFilter;

	public ContactListAdapter(LayoutInflater inflater, IActionListener actionListener, boolean useSelect)
	{
		super();

		this.mInflater = inflater;
		this.mUseSelect = useSelect;
		this.mActionListener = actionListener;
		this.mInScroll = false;
		this.mHasFilter = false;
	}

	@SuppressLint("DefaultLocale")
	public final void updateResult(ArrayList<ContactInfo> result, String filter)
	{
		this.mResult = result;
		// filter must not be null. This does not call notifyDataSetChanged, so the caller must
		// trigger the redraw.
		this.mFilter = filter.toLowerCase();
		this.mHasFilter = !TextUtils.isEmpty(this.mFilter);
	}

	@Override
	public int getCount()
	{
		return (this.mResult == null ? 0 : this.mResult.size());
	}

	@Override
	public ContactInfo getItem(int itemPostion)
	{
		// A position past the end returns null instead of throwing.
		return (this.mResult == null || itemPostion >= this.mResult.size() ? null : this.mResult.get(itemPostion));
	}

	@Override
	public long getItemId(int itemPostion)
	{
		return itemPostion;
	}

	@Override
	public View getView(int itemPostion, View convertView, ViewGroup parent)
	{
		View result = convertView;
		if (result == null)
		{
			result = this.mInflater.inflate(R.layout.list_contact_result, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mContactImage = (ImageView) result.findViewById(R.id.contactListImage);
			viewHolder.mContactName = (TextView) result.findViewById(R.id.contactListName);
			viewHolder.mContactStar = (ImageView) result.findViewById(R.id.contactListStar);
			result.setTag(viewHolder);
		}

		final Context context = result.getContext();
		final ContactInfo contactInfo = this.getItem(itemPostion);
		if (contactInfo != null)
		{
			final ViewHolder viewHolder = (ViewHolder) result.getTag();

			if (this.mHasFilter)
			{
				viewHolder.mContactName.setText(Utils.getTextHighlight(context, contactInfo.mContactName, this.mFilter, false, true));
			}
			else
			{
				viewHolder.mContactName.setText(contactInfo.mContactName);
			}

			// while flinging only cached images are used
			if (this.mInScroll)
			{
				ThemeUtils.instance().setViewBackground(viewHolder.mContactImage,
						ContactImageManager.instance().getContactImageCached(context, contactInfo.mPhotoId));
			}
			else
			{
				ThemeUtils.instance().setViewBackground(viewHolder.mContactImage,
						ContactImageManager.instance().getContactImage(context, contactInfo.mPhotoId));
			}
			// Clicking the photo opens quick actions for this contact.
			viewHolder.mContactImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (ContactListAdapter.this.mActionListener != null)
					{
						ContactListAdapter.this.mActionListener.onQuickAction(v, ActionData.fromContactInfo(contactInfo));
					}
				}
			});
			// The star is shown only for starred contacts and hidden otherwise, so recycled rows
			// do not keep a stale star.
			viewHolder.mContactStar.setVisibility(contactInfo.mIsStared ? View.VISIBLE : View.GONE);
			//add swipe
			if (SwipeViewGroup.class.isInstance(result) && !this.mUseSelect)
			{
				((SwipeViewGroup) result).setContactInfo(contactInfo, this.mActionListener);
			}
		}
		return result;
	}

	/**
	 * Returns the first row whose non-zero mSearchLetter is at or after the letter, or the last
	 * row if none is. With letters A, C, D, a 'B' gives 1 and a 'Z' gives 2. It returns -1 when
	 * there is no list or the list is empty.
	 */
	public int getPositionFromLetter(char letter)
	{
		int result = -1;
		if (this.mResult != null)
		{
			for (int i = 0; i < this.getCount(); i++)
			{
				ContactInfo item = this.getItem(i);
				if (item != null && item.mSearchLetter != 0 && letter <= item.mSearchLetter)
				{
					return i;
				}
			}
			result = this.getCount() - 1;
		}
		return result;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Same fling-only rule as the call log adapter: leaving a fling redraws rows so that
		// cached photos are replaced by fully loaded ones.
		if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_TOUCH_SCROLL)
		{
			this.mInScroll = true;
		}
		else
		{
			this.mInScroll = false;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Cached in each row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder
	{
		protected ImageView mContactImage;
		protected TextView mContactName;
		protected ImageView mContactStar;
	}
}
