/*
 * Feeds an expandable list from a GroupDataSet whose GroupInfo groups hold LogInfo call entries.
 * Each group picks its own header and row layout, and the views found inside them are cached in
 * holders stored as view tags. Edit mode shows checkboxes whose state comes from the data set and
 * whose clicks go to the IActionListener. A lowercased filter text highlights matches in names and
 * subnames. The scroll state decides whether contact photos are loaded or only taken from the
 * cache, and the whole list is redrawn once a fling ends.
 */
package com.elvefen.unlimitedcalllog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.controls.CheckBoxButton;
import com.elvefen.unlimitedcalllog.controls.SwipeViewGroup;
import com.elvefen.unlimitedcalllog.data.GroupDataSet;
import com.elvefen.unlimitedcalllog.data.GroupInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.GUIWrapperUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;
import com.elvefen.unlimitedcalllog.util.Utils;

public class CallLogGroupListAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener
{
	/**
	 * Created here and never replaced; callers fill it through getDataSet.
	 */
	protected final GroupDataSet mDataSet;
	protected final LayoutInflater mInflater;
	protected final IActionListener mActionListener;
	/**
	 * mInScroll is true only while the list flings; mEditMode takes effect on the next bind, since
	 * it only decides what getGroupView and getChildView show.
	 */
	protected boolean mInScroll, mEditMode;
	protected boolean mHasFilterText;
	/**
	 * Held lowercased; mHasFilterText caches whether it is non-empty so each row bind avoids the
	 * test.
	 */
	protected String mFilterText;

	public CallLogGroupListAdapter(LayoutInflater inflater, IActionListener actionListener)
	{
		super();

		this.mInflater = inflater;
		this.mActionListener = actionListener;

		this.mDataSet = new GroupDataSet();
	}

	public final GroupDataSet getDataSet()
	{
		return this.mDataSet;
	}

	public final void setEditMode(boolean isEditMode)
	{
		this.mEditMode = isEditMode;
	}

	public final boolean getEditMode()
	{
		return this.mEditMode;
	}

	@SuppressLint("DefaultLocale")
	public final void setFilterText(String filterText)
	{
		// filterText must not be null; lowercasing once here spares every row bind from doing it.
		this.mFilterText = filterText.toLowerCase();
		this.mHasFilterText = !TextUtils.isEmpty(this.mFilterText);
	}

	@Override
	public GroupInfo getGroup(int groupPosition)
	{
		return this.mDataSet.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this.mDataSet.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are just positions, which fits hasStableIds returning false, because the same data
		// can land at another position after a change.
		return groupPosition;
	}

	@Override
	public LogInfo getChild(int groupPosition, int childPosition)
	{
		GroupInfo group = this.mDataSet.getGroup(groupPosition);
		// An unknown group yields a null child, and getChildView then returns the row without
		// binding it.
		return (group == null ? null : group.getChild(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		GroupInfo group = this.mDataSet.getGroup(groupPosition);
		// An unknown group counts as having no children.
		return (group == null ? 0 : group.getChildCount());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final GroupInfo group = this.getGroup(groupPosition);
		View result = convertView;

		// Fallback layout used only when there is no group at this position.
		int groupLayout = R.layout.list_group_date;
		if (group != null)
		{
			groupLayout = group.getGroupResLayout();
		}

		if (result == null)
		{
			result = this.mInflater.inflate(groupLayout, null);

			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.mGroupCheck = (CheckBoxButton) result.findViewById(R.id.groupCheck);
			viewHolder.mGroupNoCheck = result.findViewById(R.id.groupNoCheck);

			viewHolder.mGroupImage = (ImageView) result.findViewById(R.id.groupImage);
			viewHolder.mGroupTitle = (TextView) result.findViewById(R.id.groupTitle);
			viewHolder.mGroupCount = (TextView) result.findViewById(R.id.groupCount);

			result.setTag(viewHolder);
		}

		// With no group the inflated or recycled view is returned unbound.
		if (group != null)
		{
			final GroupViewHolder viewHolder = (GroupViewHolder) result.getTag();
			final Context context = result.getContext();

			if (this.mEditMode)
			{
				viewHolder.mGroupCheck.setVisibility(View.VISIBLE);
				viewHolder.mGroupNoCheck.setVisibility(View.GONE);
				viewHolder.mGroupCheck.setCheckState(this.mDataSet.getGroupCheck(groupPosition));

				// The listener is set on every bind so a recycled view reports the group position
				// it currently shows.
				viewHolder.mGroupCheck.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (CallLogGroupListAdapter.this.mActionListener != null)
						{
							CallLogGroupListAdapter.this.mActionListener.onGroupCheck(groupPosition);
						}
					}
				});
			}
			else
			{
				viewHolder.mGroupCheck.setVisibility(View.GONE);
				viewHolder.mGroupNoCheck.setVisibility(View.VISIBLE);
				// Unchecks the hidden box so a recycled view does not carry a check from edit
				// mode.
				viewHolder.mGroupCheck.setChecked(false);
			}

			// Whether the image is shown is decided by the inflated layout, so only layouts that
			// show it bind it.
			if (viewHolder.mGroupImage.getVisibility() == View.VISIBLE)
			{
				// The direction layout shows the group image as the image content; the others set
				// it as background and open quick actions for the group's first log on click.
				if (groupLayout == R.layout.list_group_direction)
				{
					viewHolder.mGroupImage.setImageDrawable(group.getImage(context));
				}
				else
				{
					ThemeUtils.instance().setViewBackground(viewHolder.mGroupImage, group.getImage(context));
					viewHolder.mGroupImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (CallLogGroupListAdapter.this.mActionListener != null)
							{
								CallLogGroupListAdapter.this.mActionListener.onQuickAction(v,
										ActionData.fromLogInfo(group.getFirstChild()));
							}
						}
					});
				}
			}
			viewHolder.mGroupTitle.setText(group.getTitle());
			// A group with five logs shows "(5)".
			viewHolder.mGroupCount.setText("(" + String.valueOf(group.getChildCount()) + ")");
		}
		return result;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		GroupInfo group = this.getGroup(groupPosition);
		View result = convertView;

		int childLayout = R.layout.list_child_image;
		if (group != null)
		{
			childLayout = group.getChildResLayout();
		}

		if (result == null)
		{
			result = this.mInflater.inflate(childLayout, null);

			ChildViewHolder viewHolder = new ChildViewHolder();
			viewHolder.mCallCheck = (CheckBoxButton) result.findViewById(R.id.callCheck);
			viewHolder.mCallNoCheck = result.findViewById(R.id.callNoCheck);

			viewHolder.mContactImage = (ImageView) result.findViewById(R.id.contactImage);
			viewHolder.mContactName = (TextView) result.findViewById(R.id.contactName);
			viewHolder.mContactSubname = (TextView) result.findViewById(R.id.contactSubname);
			viewHolder.mCallDate = (TextView) result.findViewById(R.id.callDate);
			viewHolder.mCallDuration = (TextView) result.findViewById(R.id.callDuration);
			viewHolder.mCallDirection = (ImageView) result.findViewById(R.id.callDirection);
			viewHolder.mCallType = (ImageView) result.findViewById(R.id.callType);
			result.setTag(viewHolder);
		}

		// A null log returns the view unbound.
		final LogInfo log = this.getChild(groupPosition, childPosition);
		if (log != null)
		{
			final ChildViewHolder viewHolder = (ChildViewHolder) result.getTag();
			final Context context = result.getContext();

			if (this.mEditMode)
			{
				viewHolder.mCallNoCheck.setVisibility(View.GONE);
				viewHolder.mCallCheck.setVisibility(View.VISIBLE);
				// Row checks are kept in the data set by log id rather than by position.
				viewHolder.mCallCheck.setChecked(this.mDataSet.getIsCheck(log.mId));
				viewHolder.mCallCheck.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (CallLogGroupListAdapter.this.mActionListener != null)
						{
							CallLogGroupListAdapter.this.mActionListener.onItemCheck(log.mId);
						}
					}
				});
			}
			else
			{
				viewHolder.mCallCheck.setChecked(false);
				viewHolder.mCallCheck.setVisibility(View.GONE);
				viewHolder.mCallNoCheck.setVisibility(View.VISIBLE);
			}

			if (viewHolder.mContactImage.getVisibility() == View.VISIBLE)
			{
				// while flinging only cached images are used
				if (this.mInScroll)
				{
					ThemeUtils.instance().setViewBackground(viewHolder.mContactImage,
							ContactImageManager.instance().getContactImageCached(context, log.getContactInfo().mPhotoId));
				}
				else
				{
					ThemeUtils.instance().setViewBackground(viewHolder.mContactImage,
							ContactImageManager.instance().getContactImage(context, log.getContactInfo().mPhotoId));
				}
				// Clicking the photo opens quick actions for this single log.
				viewHolder.mContactImage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (CallLogGroupListAdapter.this.mActionListener != null)
						{
							CallLogGroupListAdapter.this.mActionListener.onQuickAction(v, ActionData.fromLogInfo(log));
						}
					}
				});
			}

			if (viewHolder.mContactName.getVisibility() == View.VISIBLE)
			{
				String nameTitle = GUIWrapperUtil.getContactName(log);

				// Highlights the lowercased filter inside the displayed name.
				if (this.mHasFilterText)
				{
					viewHolder.mContactName.setText(Utils.getTextHighlight(context, nameTitle, this.mFilterText, false, false));
				}
				else
				{
					viewHolder.mContactName.setText(nameTitle);
				}
			}

			String subnameTitle = GUIWrapperUtil.getContactSubname(log);
			// In the no-image layout the subname line shows the log's raw number instead of the
			// contact subname.
			if (childLayout == R.layout.list_child_noimage)
			{
				subnameTitle = log.mNumber;
			}

			if (this.mHasFilterText)
			{
				viewHolder.mContactSubname.setText(Utils.getTextHighlight(context, subnameTitle, this.mFilterText, false, false));
			}
			else
			{
				viewHolder.mContactSubname.setText(subnameTitle);
			}

			viewHolder.mCallDuration.setText(DateTimeUtil.getDuration(log.mDuration));
			viewHolder.mCallDate.setText(DateTimeUtil.getDateTimeFormat(log.mDate));
			viewHolder.mCallDirection.setImageDrawable(ThemeUtils.instance().getCallDirection(context, log.mDirection));
			viewHolder.mCallType.setImageDrawable(ThemeUtils.instance().getCallType(context, log.mType));

			//add swipe
			if (SwipeViewGroup.class.isInstance(result))
			{
				((SwipeViewGroup) result).setLogInfo(log, this.mActionListener);
			}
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
		// Only a fling sets mInScroll; idle and finger-drag count as not scrolling. For example,
		// FLING sets it true, and the next IDLE clears it and redraws every row so images drawn
		// from cache are fetched in full.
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
	 * Found once per inflated group view and kept in its tag to skip repeated findViewById calls.
	 */
	static class GroupViewHolder
	{
		protected ImageView mGroupImage;
		protected TextView mGroupTitle;
		protected TextView mGroupCount;
		protected CheckBoxButton mGroupCheck;
		protected View mGroupNoCheck;
	}

	/**
	 * Row counterpart of GroupViewHolder; mCallNoCheck takes the checkbox's place outside edit
	 * mode.
	 */
	static class ChildViewHolder
	{
		protected ImageView mContactImage;
		protected TextView mContactName, mContactSubname;
		protected TextView mCallDate, mCallDuration;
		protected ImageView mCallDirection, mCallType;
		protected CheckBoxButton mCallCheck;
		protected View mCallNoCheck;
	}
}
