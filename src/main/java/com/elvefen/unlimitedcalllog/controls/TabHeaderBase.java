/*
 * Builds a bar of tab items and tracks which tab id is selected. Subclasses add their tabs in
 * initView, which the constructor calls, using addTabItemUp for an icon with a label or
 * addTabItemDown for an upper-cased label. Each item carries its tab id as a tag and calls
 * selectTabId when clicked. That method marks as selected the children whose tag matches, and
 * tells the OnTabListener only when the selected id changes.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;

public class TabHeaderBase extends LinearLayout {
	public static class ItemTabId {
		public static final int UNKNOWN = -1;
	}
	
	public interface OnTabListener {
		public void onItemClick(int tabId);
	}
	
	// fields
	private OnTabListener mListener;
	/**
	 * Starts as UNKNOWN, so the first selection of any real tab id reaches the listener.
	 */
	private int mSelectedTabId = ItemTabId.UNKNOWN;
	
	// setter
	public void setOnTabListener(OnTabListener listener) {
		mListener = listener;
	}

	// constructors, override default methods
	// //////////////////////////////////////////////////////
	public TabHeaderBase(final Context context) {
		this(context, null);
	}

	public TabHeaderBase(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabHeaderBase(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);

		// initView runs from this constructor, so it executes before any subclass constructor
		// body; the shown subclasses only add tabs there.
		initView(context);
	}

	// protected methods
	// //////////////////////////////////////////////////////
	protected void initView(Context context) {	
	}

	protected void addTabItemUp(final ViewGroup viewGroup, final int itemTabId, final int iconResId, final int textResId) {
		// Inflated with attachToRoot false so the item gets the group's layout params but is added
		// explicitly at the end.
		LinearLayout tabItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item_up, viewGroup, false);
		((ImageView) tabItem.findViewById(R.id.tabImage)).setImageResource(iconResId);
		((TextView) tabItem.findViewById(R.id.tabText)).setText(textResId);
		// The id stored as tag is what selectTabId matches against.
		tabItem.setTag(itemTabId);

		tabItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTabId(itemTabId);
			}
		});

		viewGroup.addView(tabItem);
	}

	protected void addTabItemDown(final ViewGroup viewGroup, final int itemTabId, final int textResId) {
		LinearLayout tabItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tab_item_down, viewGroup, false);
		((TextView) tabItem.findViewById(R.id.tabText)).setText(AppContext.getResStringUpper(textResId));
		tabItem.setTag(itemTabId);

		tabItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTabId(itemTabId);
			}
		});

		viewGroup.addView(tabItem);
	}

	public void selectTabId(int tabId) {
		// Only this layout's direct children are scanned; a child without an Integer tag counts as
		// UNKNOWN.
		for (int i = 0; i < getChildCount(); i++) {
			View tabItem = getChildAt(i);
			int itemTabId = ItemTabId.UNKNOWN;
			if (tabItem.getTag() != null && tabItem.getTag() instanceof Integer) {
				itemTabId = (Integer) tabItem.getTag();
			}
			tabItem.setSelected(itemTabId == tabId);
		}
		
		// Selecting the current tab again refreshes the selected states but does not call the
		// listener.
		if (mSelectedTabId != tabId) {
			mSelectedTabId = tabId;
			if (mListener != null) {
				mListener.onItemClick(mSelectedTabId);
			}
		}
	}
}
