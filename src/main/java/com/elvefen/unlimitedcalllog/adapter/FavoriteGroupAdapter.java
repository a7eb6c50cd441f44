/*
 * Feeds an expandable list of contacts laid out as a grid, three cells to each child row. There
 * are two groups when favorites exist, favorites first and then frequently called contacts. There
 * is only the frequent group when favorites are null or empty, so the frequent group is always the
 * last. updateResult swaps in both lists and the filter, getChildrenCount rounds each list up to
 * whole rows, and getSubChild turns a group, row and column into a list index. getChildView binds
 * the three cells of a row and wires clicks and long clicks to the IActionListener.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;
import com.elvefen.unlimitedcalllog.util.Utils;

import java.util.ArrayList;

public class FavoriteGroupAdapter extends BaseExpandableListAdapter {

	static class ChildViewHolder {
		protected ImageView[] mFavoriteImages;
		protected TextView[] mFavoriteNames;
		protected View[] mFavoriteItem;
	}

	static class GroupViewHolder {
		protected TextView mFavoriteHeader;
	}

	protected final LayoutInflater mInflater;
	protected final IActionListener mActionListener;

	/**
	 * Passed to Utils.getTextHighlight for each contact name; set only through updateResult.
	 */
	protected String mFilter;
	/**
	 * Both lists must be non-null for any child to appear; if either is null, every group reports
	 * zero rows.
	 */
	protected ArrayList<ContactInfo> mFavoriteResult;
	protected ArrayList<ContactInfo> mFrequentlyResult;
	
	/**
	 * Cells per child row; the index math, the row count and the holder array sizes all follow it.
	 */
	private final int mColumnsNo = 3;

	public FavoriteGroupAdapter(LayoutInflater inflater,
			IActionListener actionListener) {
		mInflater = inflater;
		mActionListener = actionListener;
	}

	/**
	 * Only stores the new values and calls no notifyDataSetChanged itself.
	 */
	public final void updateResult(ArrayList<ContactInfo> favoriteResult,
			ArrayList<ContactInfo> frequently, String filter) {
		mFavoriteResult = favoriteResult;
		mFrequentlyResult = frequently;
		mFilter = filter;
	}

	@Override
	public String getGroup(int groupPosition) {
		// The last position gets the frequent title, so with a single group, position 0 shows the
		// frequent title.
		return groupPosition == getGroupCount() - 1 ? AppContext
				.getResStringUpper(R.string.frequent_title) : AppContext
				.getResStringUpper(R.string.tab_main_favorite);
	}

	@Override
	public int getGroupCount() {
		return mFavoriteResult == null || mFavoriteResult.size() == 0 ? 1 : 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public ContactInfo getChild(int groupPosition, int childPosition) {
		return getSubChild(groupPosition, childPosition, 0);
	}

	/**
	 * Maps a row and column to index childPosition * mColumnsNo + subChild in the group's list.
	 * With seven frequent contacts, row 2 column 0 gives index 6, which is returned. Column 1
	 * gives 7, which is not below 7, so null is returned and the cell is hidden.
	 */
	public ContactInfo getSubChild(int groupPosition, int childPosition,
			int subChild) {
		ContactInfo contactInfo = null;

		try {
			if (mFavoriteResult != null && mFrequentlyResult != null) {
				// The last group always holds the frequently called contacts
				int frequentGroupPosition = getGroupCount() - 1;
				int size = mFavoriteResult.size();
				if (groupPosition == frequentGroupPosition) {
					size = mFrequentlyResult.size();
				}

				int child = childPosition * mColumnsNo;
				if (child + subChild < size) {
					if (groupPosition == frequentGroupPosition) {
						contactInfo = mFrequentlyResult.get(child + subChild);
					} else {
						contactInfo = mFavoriteResult.get(child + subChild);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is passed to ExceptionHandling and turned into no contact, so the cell
			// is hidden instead of the bind failing.
			ExceptionHandling.handleException(e);
			contactInfo = null;
		}
		return contactInfo;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (mFavoriteResult != null && mFrequentlyResult != null) {
			int size = mFavoriteResult.size();
			if (groupPosition == getGroupCount() - 1) {
				size = mFrequentlyResult.size();
			}

			// Rounds up to whole rows: 7 contacts give 7 / 3 = 2 full rows, and the remainder of 1
			// adds a third.
			childrenCount = size / mColumnsNo;
			if (size % mColumnsNo != 0) {
				childrenCount++;
			}
		}
		return childrenCount;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.list_favorite_header, null);
			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.mFavoriteHeader = (TextView) row
					.findViewById(R.id.favoriteHeader);
			row.setTag(viewHolder);
		}

		GroupViewHolder holder = (GroupViewHolder) row.getTag();
		holder.mFavoriteHeader.setText(getGroup(groupPosition));

		return row;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// A fresh row is list_favorite_row holding one list_favorite_child per column. The
			// holder keeps each cell's view, image and name by column index, so reuse needs no
			// lookups.
			LinearLayout favoriteLayout = (LinearLayout) mInflater.inflate(
					R.layout.list_favorite_row, null);

			ChildViewHolder viewHolder = new ChildViewHolder();
			viewHolder.mFavoriteItem = new View[mColumnsNo];
			viewHolder.mFavoriteImages = new ImageView[mColumnsNo];
			viewHolder.mFavoriteNames = new TextView[mColumnsNo];

			for (int i = 0; i < mColumnsNo; i++) {
				// Inflating against favoriteLayout without attaching gives the cell that parent's
				// layout params before addView adds it.
				View favoriteItem = mInflater.inflate(
						R.layout.list_favorite_child, favoriteLayout, false);
				viewHolder.mFavoriteImages[i] = (ImageView) favoriteItem
						.findViewById(R.id.favoriteImage);
				viewHolder.mFavoriteNames[i] = (TextView) favoriteItem
						.findViewById(R.id.favoriteName);

				viewHolder.mFavoriteItem[i] = favoriteItem;
				favoriteLayout.addView(favoriteItem);
			}
			row = favoriteLayout;
			row.setTag(viewHolder);
		}

		final Context context = row.getContext();
		ChildViewHolder holder = (ChildViewHolder) row.getTag();

		for (int i = 0; i < mColumnsNo; i++) {
			final ContactInfo contactInfo = getSubChild(groupPosition,
					childPosition, i);
			// Cells past the end of the list hide their image and name and drop their listeners, so a
			// recycled row shows and acts on no stale contact.
			holder.mFavoriteImages[i].setVisibility(contactInfo != null ? View.VISIBLE : View.GONE);
			holder.mFavoriteNames[i].setVisibility(contactInfo != null ? View.VISIBLE : View.GONE);
			
			if (contactInfo != null) {
				// The contact image is applied as the view's background through ThemeUtils, not as
				// its image source.
				ThemeUtils.instance().setViewBackground(holder.mFavoriteImages[i],
						ContactImageManager.instance().getContactImage(context,
										contactInfo.mPhotoId, true));
				holder.mFavoriteNames[i].setText(Utils.getTextHighlight(row
						.getContext(), contactInfo.mContactName, mFilter,
						false, true));

				// contactInfo is captured per cell, so the listener acts on the contact bound in
				// this pass; the next bind of the cell replaces it.
				holder.mFavoriteItem[i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mActionListener != null) {
									mActionListener.onSwipeClick(ActionData.fromContactInfo(contactInfo));
								}
							}
						});

				holder.mFavoriteItem[i]
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// With no listener the long click returns false and leaves the
								// event unconsumed.
								if (mActionListener != null) {
									return mActionListener.onSwipeLongClick(ActionData.fromContactInfo(contactInfo));
								} else {
									return false;
								}
							}
						});
			} else {
				holder.mFavoriteItem[i].setOnClickListener(null);
				holder.mFavoriteItem[i].setOnLongClickListener(null);
			}
		}
		return row;
	}
}
