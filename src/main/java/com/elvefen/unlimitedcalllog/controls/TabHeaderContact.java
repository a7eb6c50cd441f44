/*
 * Contact-screen tab bar with two text-only tabs, history and statistics, added through
 * addTabItemDown when the base constructor calls initView.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.elvefen.unlimitedcalllog.R;

public class TabHeaderContact extends TabHeaderBase {
	/**
	 * Ids 20 and 21 stay apart from the main bar's 10 to 13 and from the inherited UNKNOWN.
	 */
	public static class ItemTabId extends TabHeaderBase.ItemTabId {
		public static final int HISTORY = 20;
		public static final int STATISTICSS = 21;
	}

	// constructors, override default methods
	// //////////////////////////////////////////////////////
	public TabHeaderContact(final Context context) {
		this(context, null);
	}

	public TabHeaderContact(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabHeaderContact(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// protected methods
	// //////////////////////////////////////////////////////
	@Override
	protected void initView(Context context) {	
		// Tabs appear in call order, so history comes first.
		addTabItemDown(this, ItemTabId.HISTORY, R.string.title_history);
		addTabItemDown(this, ItemTabId.STATISTICSS, R.string.title_statistics);
	}
}
