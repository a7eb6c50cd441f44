/*
 * Main-screen tab bar with four icon-and-label tabs, dialer, contacts, favorites and log, added in
 * initView from the base constructor.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.elvefen.unlimitedcalllog.R;

public class TabHeaderMain extends TabHeaderBase {
	/**
	 * Extends the base id holder, so TabHeaderMain.ItemTabId.UNKNOWN still resolves to -1
	 * alongside ids 10 to 13.
	 */
	public static class ItemTabId extends TabHeaderBase.ItemTabId {
		public static final int DIALER = 10;
		public static final int CONTACTS = 11;
		public static final int FAVORITES = 12;
		public static final int LOG = 13;
	}

	// constructors, override default methods
	// //////////////////////////////////////////////////////
	public TabHeaderMain(final Context context) {
		this(context, null);
	}

	public TabHeaderMain(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabHeaderMain(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// protected methods
	// //////////////////////////////////////////////////////
	@Override
	protected void initView(Context context) {	
		// Call order sets the order of the tabs in the bar, and each call pairs a drawable icon
		// with its label string.
		addTabItemUp(this, ItemTabId.DIALER, R.drawable.ic_call, R.string.tab_main_dialer);
		addTabItemUp(this, ItemTabId.CONTACTS, R.drawable.ic_contact, R.string.tab_main_contact);
		addTabItemUp(this, ItemTabId.FAVORITES, R.drawable.ic_favorite, R.string.tab_main_favorite);
		addTabItemUp(this, ItemTabId.LOG, R.drawable.ic_log, R.string.tab_main_log);
	}
}
