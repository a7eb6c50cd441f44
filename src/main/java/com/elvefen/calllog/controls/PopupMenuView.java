/*
 * Builds popup menus on top of PopupWindowView. Each item is inflated from a layout, themed,
 * labelled and appended to the popupMenuContent container in call order. Clicking an item
 * dismisses the popup and then passes the item id to the registered listener. Labels for plain ids
 * come from MenuItemId.getMenuText, which reads string resources and marks backup and restore as
 * pro in the non-pro version. Static factories assemble the menu for each screen and add optional
 * items only when ModulesUtil reports the module. show also lets the Menu key close the popup.
 */
package com.elvefen.calllog.controls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.GUIWrapperUtil;
import com.elvefen.calllog.util.ModulesUtil;
import com.elvefen.calllog.util.ThemeUtils;

public class PopupMenuView extends PopupWindowView {
	/**
	 * While this is null, clicking an item only dismisses the popup.
	 */
	protected OnPopupMenuListener mListener = null;

	/**
	 * mRootView is used right after super returns, so the base constructor must already have
	 * inflated the popup layout into it.
	 */
	public PopupMenuView(Context context) {
		super(context, R.layout.view_popup_menu);
		ThemeUtils.instance().updateBackgroundColor(mRootView.findViewById(R.id.popupMenuContainer),R.attr.color_frontstrong, R.attr.color_backstrong);
	}

	/**
	 * After the base shows the window, the content view is made focusable in touch mode so it can
	 * receive key events. Releasing the Menu key dismisses the popup and consumes the event, and
	 * all other keys return false. Nothing is attached if mWindow is null, and exceptions go to
	 * ExceptionHandling.
	 */
	@Override
	public void show(View anchor) {
		try {
			super.show(anchor);
			if (mWindow != null) {
				mWindow.getContentView().setFocusableInTouchMode(true);
				mWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean handle = false;
						// Only key-up is handled, so one press and release of the Menu key closes
						// the popup once and the key-down is left to others.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (keyCode == KeyEvent.KEYCODE_MENU) {								
								dismiss();
								handle = true;
							}
						}
						return handle;
					}
				});
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
	
	/**
	 * Replaces any earlier listener. Click handlers read mListener when the click happens, so
	 * setting it after items are added still works.
	 */
	public void setOnPopupMenuListener(OnPopupMenuListener listener) {
		mListener = listener;
	}
	
	/**
	 * getMenuText returns "" for GROUP_BY and SORT_BY, so those ids need the two-argument
	 * overload, as newPopupLogView does.
	 */
	public void addMenuItem(final int menuId) {
		addMenuItem(menuId, MenuItemId.getMenuText(menuId));
	}

	/**
	 * Nothing is added when mRootView is null. The item is inflated with attachToRoot false and
	 * then added explicitly, so the container's layout params apply and items appear in call
	 * order.
	 */
	public void addMenuItem(final int menuId, final String menuText) {
		if (mRootView != null) {
			LinearLayout menuContainer = (LinearLayout) mRootView.findViewById(R.id.popupMenuContent);
			View menuItemView = LayoutInflater.from(menuContainer.getContext()).inflate(R.layout.view_popup_item, menuContainer, false);
			ThemeUtils.instance().setPressedBackgroundTrans(menuItemView);
			TextView textView = (TextView) menuItemView.findViewById(R.id.popupItemText);
			textView.setText(menuText);
			
			menuItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is dismissed before the listener runs. A listener that returns
					// false causes a "Not implemented" toast built from mAncorView's context.
					dismiss();
					if (mListener != null) {
						if (!mListener.onMenuItemClick(menuId, mAncorView))  {
							Toast.makeText(mAncorView.getContext(),"Not implemented",Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			menuContainer.addView(menuItemView);
		}
	}
	
	/**
	 * These ids are handed back to OnPopupMenuListener and must stay distinct, because getMenuText
	 * and the listener switch on them.
	 */
	public static final class MenuItemId {
		public static final int UNKNOWN	= 0;
		public static final int SETTINGS = 1;
		public static final int ABOUT = 2;
		public static final int STATISTICS = 3;
	
		// LOG SEARCH
		public static final int EXPORT_LOG = 4;
		public static final int LOG_EDIT = 5;
		public static final int LOG_FILTER = 6;
		public static final int LOG_VIEW = 7;
		
		// MAIN - LOG GROUP		
		public static final int GROUP_BY = 8;		
		public static final int SORT_BY = 9;
		public static final int EXPAND_ALL = 10;
		public static final int COLLAPSE_ALL = 11;	
		
		// DIALER
		public static final int SPEED_DIAL = 12;
		
		// LOG EDIT
		public static final int SELECT_ALL = 13;
		public static final int SELECT_NONE = 14;		
		public static final int SELECT_CRITERIA = 15;
		
		// CONTACTS
		public static final int ADD_TO_FAVORITES = 16;
		
		// PRO
		public static final int BACKUP = 17;
		public static final int RESTORE = 18;
		public static final int AUTO_DELETE = 19;
		public static final int FAKE_CALL = 20;		
		public static final int FAKE_SMS = 21;		
		
		/**
		 * Ids not listed below, including UNKNOWN, return "". For example, BACKUP in the non-pro
		 * version gives the backup text followed by " (", the pro title and ")".
		 */
		public static String getMenuText(int menuId) {
			String sRet = "";
			switch(menuId) {
				case SETTINGS:
					sRet= AppContext.getResString(R.string.title_settings); 
					break;
				case ABOUT:
					sRet= AppContext.getResString(R.string.title_about);
					break;
				case STATISTICS:
					sRet= AppContext.getResString(R.string.title_statistics);
					break;
					
				case EXPORT_LOG:
					sRet= AppContext.getResString(R.string.title_export_log);
					break;	
				case LOG_EDIT:
					sRet= AppContext.getResString(R.string.title_edit);
					break;
				case LOG_FILTER:
					sRet= AppContext.getResString(R.string.title_filter);
					break;
				case LOG_VIEW:
					sRet= AppContext.getResString(R.string.title_view);
					break;	
					
				// No fixed label is set here, because newPopupLogView supplies labels built from
				// the current grouping and sorting.
				case GROUP_BY:
					break;
				case SORT_BY:
					break;
				case EXPAND_ALL:
					sRet= AppContext.getResString(R.string.title_expand);
					break;
				case COLLAPSE_ALL:
					sRet= AppContext.getResString(R.string.title_collapse);
					break;					
					
				case SPEED_DIAL:
					sRet= AppContext.getResString(R.string.setting_speeddial_name);
					break;
					
				case ADD_TO_FAVORITES:
					sRet= AppContext.getResString(R.string.action_addfavorite_title);
					break;
					
				case SELECT_ALL:
					sRet= AppContext.getResString(R.string.title_select_all);
					break;
				
				case SELECT_NONE:
					sRet= AppContext.getResString(R.string.title_select_none);
					break;
					
				case SELECT_CRITERIA:
					sRet= AppContext.getResString(R.string.title_select_criteria);
					break;
					
					
				// The pro check runs each time a label is built, so a menu built before an upgrade
				// keeps its suffixed label until it is rebuilt.
				case BACKUP:
					sRet= AppContext.getResString(R.string.action_backup);
					if (!ModulesUtil.instance().isProVersion())
						sRet += " (" + AppContext.getResString(R.string.pro_version_title) + ")";
					break;
					
				case RESTORE:
					sRet= AppContext.getResString(R.string.action_restore);
					if (!ModulesUtil.instance().isProVersion())
						sRet += " (" + AppContext.getResString(R.string.pro_version_title) + ")";					
					break;
				
				case AUTO_DELETE:
					sRet= AppContext.getResString(R.string.title_autodelete);
					break;
				
				case FAKE_CALL:
					sRet= AppContext.getResString(R.string.title_fakecall);
					break;
					
				case FAKE_SMS:	
					sRet= AppContext.getResString(R.string.title_fakesms);
					break;
					
					
			} // switch
			
			return sRet;
		}
	}
	
	// - INTERFACE -
	public interface OnPopupMenuListener {
		public boolean onMenuItemClick(int menuId, View ancorView);
	}
	
	// - STATIC -
	public static PopupMenuView newPopupLogView(Context context, int groupBy, int sortBy) {
		PopupMenuView popupView = new PopupMenuView(context);

		popupView.addMenuItem(MenuItemId.GROUP_BY,GUIWrapperUtil.getGroupByTitle(groupBy));
		popupView.addMenuItem(MenuItemId.SORT_BY,GUIWrapperUtil.getSortByTitle(sortBy));
		popupView.addMenuItem(MenuItemId.EXPAND_ALL);
		popupView.addMenuItem(MenuItemId.COLLAPSE_ALL);

		return popupView;
	}

	/**
	 * Adds three log items first, then the same items in the same order as newPopupLogMain.
	 */
	public static PopupMenuView newPopupLogSearch(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);

		popupView.addMenuItem(MenuItemId.LOG_EDIT);
		popupView.addMenuItem(MenuItemId.LOG_FILTER);
		popupView.addMenuItem(MenuItemId.LOG_VIEW);
		popupView.addMenuItem(MenuItemId.BACKUP);	                                  
		popupView.addMenuItem(MenuItemId.RESTORE);                                    
		// Backup and restore are always listed, only relabelled for the non-pro version, but these
		// three items appear only when their module is present.
		if (ModulesUtil.instance().hasAutoDelete())
	    	popupView.addMenuItem(MenuItemId.AUTO_DELETE);
		if (ModulesUtil.instance().hasFakeCall())
	    	popupView.addMenuItem(MenuItemId.FAKE_CALL);
		if (ModulesUtil.instance().hasFakeSms())
	    	popupView.addMenuItem(MenuItemId.FAKE_SMS);
	    popupView.addMenuItem(MenuItemId.EXPORT_LOG);
		popupView.addMenuItem(MenuItemId.STATISTICS);                                 
	    popupView.addMenuItem(MenuItemId.SETTINGS);

		return popupView;
	}
	
	/**
	 * Uses the same optional-module checks as newPopupLogSearch, without the edit, filter and view
	 * items.
	 */
	public static PopupMenuView newPopupLogMain(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);
		
		popupView.addMenuItem(MenuItemId.BACKUP);	                                  
		popupView.addMenuItem(MenuItemId.RESTORE);                                    
		if (ModulesUtil.instance().hasAutoDelete())
	    	popupView.addMenuItem(MenuItemId.AUTO_DELETE);
		if (ModulesUtil.instance().hasFakeCall())
	    	popupView.addMenuItem(MenuItemId.FAKE_CALL);
		if (ModulesUtil.instance().hasFakeSms())
	    	popupView.addMenuItem(MenuItemId.FAKE_SMS);
	    popupView.addMenuItem(MenuItemId.EXPORT_LOG);
		popupView.addMenuItem(MenuItemId.STATISTICS);                                 
	    popupView.addMenuItem(MenuItemId.SETTINGS);

		return popupView;
	}
	
	/**
	 * Adds the selection actions used while editing logs.
	 */
	public static PopupMenuView newPopupLogEdit(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);
		popupView.addMenuItem(MenuItemId.SELECT_ALL);
		popupView.addMenuItem(MenuItemId.SELECT_NONE);
		popupView.addMenuItem(MenuItemId.SELECT_CRITERIA);
		
		return popupView;
	}
	
	/**
	 * Adds the speed dial item ahead of the SETTINGS and ABOUT items.
	 */
	public static PopupMenuView newPopupDialer(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);
		popupView.addMenuItem(MenuItemId.SPEED_DIAL);
		popupView.addMenuItem(MenuItemId.SETTINGS);
		popupView.addMenuItem(MenuItemId.ABOUT);
		
		return popupView;
	}
	
	/**
	 * Holds only the SETTINGS and ABOUT items.
	 */
	public static PopupMenuView newPopupContactsMain(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);
		popupView.addMenuItem(MenuItemId.SETTINGS);
		popupView.addMenuItem(MenuItemId.ABOUT);
		
		return popupView;
	}
	
	/**
	 * Same as newPopupContactsMain, with ADD_TO_FAVORITES listed first.
	 */
	public static PopupMenuView newPopupFavoritesMain(Context context) {
		PopupMenuView popupView = new PopupMenuView(context);
		popupView.addMenuItem(MenuItemId.ADD_TO_FAVORITES);
		popupView.addMenuItem(MenuItemId.SETTINGS);
		popupView.addMenuItem(MenuItemId.ABOUT);
		
		return popupView;
	}
}
