/*
 * Builds a themed popup menu whose rows are inflated into the popupMenuContent container and
 * report clicks by integer id. The factory methods create the popup and then call addMenuItem in
 * the order the rows should appear. The one-argument addMenuItem looks up the title through
 * MenuItemId.getMenuText, while the two-argument form takes a ready-made title. A click on a row
 * first dismisses the popup, then passes the id and the anchor view to the registered
 * OnPopupMenuListener; a false return shows a "Not implemented" toast. show defers to the parent
 * window and then makes a release of the menu key close the open popup.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.GUIWrapperUtil;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * Uses mRootView, mWindow, mAncorView, show and dismiss from PopupWindowView; rows can only be
 * added while mRootView is non-null.
 */
public class PopupMenuView extends PopupWindowView
{
    /**
     * Each id has a distinct value, so a listener can switch on the id it receives.
     */
    public static final class MenuItemId
    {
        public static final int UNKNOWN         = 0;
        public static final int SETTINGS        = 1;
        public static final int ABOUT           = 2;
        public static final int STATISTICS      = 3;
        public static final int EXPORT_LOG      = 4;
        public static final int LOG_EDIT        = 5;
        public static final int LOG_FILTER      = 6;
        public static final int LOG_VIEW        = 7;
        /**
         * GROUP_BY and SORT_BY have no case in getMenuText, so they need the two-argument
         * addMenuItem with an explicit title, as newPopupLogView does.
         */
        public static final int GROUP_BY        = 8;
        public static final int SORT_BY         = 9;
        public static final int EXPAND_ALL      = 10;
        public static final int COLLAPSE_ALL    = 11;
        public static final int SPEED_DIAL      = 12;
        public static final int SELECT_ALL      = 13;
        public static final int SELECT_NONE     = 14;
        public static final int SELECT_CRITERIA = 15;
        public static final int ADD_TO_FAVORITES= 16;
        
        /**
         * Maps an id to its localized string. UNKNOWN, GROUP_BY, SORT_BY and any unlisted number
         * fall to the default and return an empty string rather than null, so getMenuText(8) gives
         * "" and that row would show blank.
         */
        public static String getMenuText(int menuItemId)
        {
            String text;
            switch(menuItemId)
            {
                case MenuItemId.SETTINGS:
                    text = AppContext.getResString(R.string.title_settings);
                    break;
                case MenuItemId.ABOUT:
                    text = AppContext.getResString(R.string.title_about);
                    break;
                case MenuItemId.STATISTICS:
                    text = AppContext.getResString(R.string.title_statistics);
                    break;
                case MenuItemId.EXPORT_LOG:
                    text = AppContext.getResString(R.string.title_export_log);
                    break;
                case MenuItemId.LOG_EDIT:
                    text = AppContext.getResString(R.string.title_edit);
                    break;
                case MenuItemId.LOG_FILTER:
                    text = AppContext.getResString(R.string.title_filter);
                    break;
                case MenuItemId.LOG_VIEW:
                    text = AppContext.getResString(R.string.title_view);
                    break;
                case MenuItemId.EXPAND_ALL:
                    text = AppContext.getResString(R.string.title_expand);
                    break;
                case MenuItemId.COLLAPSE_ALL:
                    text = AppContext.getResString(R.string.title_collapse);
                    break;
                case MenuItemId.SPEED_DIAL:
                    // Speed dial reuses the label of its settings entry instead of a title_
                    // string.
                    text = AppContext.getResString(R.string.setting_speeddial_name);
                    break;
                case MenuItemId.SELECT_ALL:
                    text = AppContext.getResString(R.string.title_select_all);
                    break;
                case MenuItemId.SELECT_NONE:
                    text = AppContext.getResString(R.string.title_select_none);
                    break;
                case MenuItemId.SELECT_CRITERIA:
                    text = AppContext.getResString(R.string.title_select_criteria);
                    break;
                case MenuItemId.ADD_TO_FAVORITES:
                    text = AppContext.getResString(R.string.action_addfavorite_title);
                    break;
                    
                default:
                    text = "";
                    break;
            }
            return text;
        }
    }
    
    /**
     * The super call inflates view_popup_menu into mRootView, which must happen before the
     * container is looked up for theming.
     */
    public PopupMenuView(Context context)
    {
        super(context, R.layout.view_popup_menu);
        
        // Colors the menu container from the theme's strong foreground and background attributes,
        // so it follows the active theme.
        ThemeUtils.instance().updateBackgroundColor(mRootView.findViewById(R.id.popupMenuContainer), R.attr.color_frontstrong, R.attr.color_backstrong);
    }

    /**
     * Opens the window and attaches it to the anchor view.
     * 
     * @param anchor the view on which to pin the popup window
     */
    @Override    
    public void show(View anchor)
    {
        // Any exception from the parent show or from the key setup goes to ExceptionHandling
        // instead of reaching the caller.
        try { 
            super.show(anchor);

            // add listener for menu key press
            if (mWindow != null)
            {
                // The content view must be focusable in touch mode to receive key events; without
                // this the menu key would never reach the listener below.
                mWindow.getContentView().setFocusableInTouchMode(true);  
                mWindow.getContentView().setOnKeyListener(new View.OnKeyListener() 
                {  
                    @Override  
                    public boolean onKey(View v, int keyCode, KeyEvent event) 
                    {  
                        // Only the release of the menu key dismisses and is consumed; its press
                        // and all other keys return false and pass on unchanged.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) 
                        {  
                            dismiss();  
                            return true;  
                        }  
                        else return false;  
                    }  
                });
            }
        }
        catch (Exception ex)
        {
            ExceptionHandling.handleException(ex);
        }
    }
    
    /*
     * Listener for menu item click.
     */
    protected OnPopupMenuListener mListener;
    
    public interface OnPopupMenuListener
    {
        /**
         * Called when menu item is clicked.
         * @param itemId identifier of menu item
         * @param anchor the anchor view of the popup
         * @return true if the listener handled the menu item.
         */
        public boolean onMenuItemClick(int itemId, View anchor);
    }
    
    /**
     * Set listener to notify on item click.
     * @param listener the listener to set
     */
    public void setOnPopupMenuListener(OnPopupMenuListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Add menu item to root popup menu.
     * @param menuItemId identifier of popup menu item
     */
    public void addMenuItem(final int menuItemId)
    {
        // For example, addMenuItem(MenuItemId.SETTINGS) adds a row titled with title_settings.
        addMenuItem(menuItemId, MenuItemId.getMenuText(menuItemId));
    }
    
    /**
     * Add menu item to root popup menu.
     * @param itemId identifier of popup menu item
     * @param itemTitle title of popup menu item
     */
    public void addMenuItem(int itemId, final String itemTitle)
    {
        // Without a root view the call does nothing, so the item is dropped silently.
        if (mRootView != null)
        {
            LinearLayout container = (LinearLayout) mRootView.findViewById(R.id.popupMenuContent);
            
            // Copied to a final local so the anonymous click listener below can capture it.
            final int menuItemId = itemId;
            // Inflated without attaching so it takes the container's layout params; the explicit
            // addView appends it last, so call order is display order and a repeated id gives a
            // second row reporting the same id.
            View item = LayoutInflater.from(container.getContext()).inflate(R.layout.view_popup_item, container, false);
            
            TextView tvText = (TextView) item.findViewById(R.id.popupItemText);
            tvText.setText(itemTitle);
            
            item.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Dismissing before notifying means the popup is already closed even if the
                    // listener throws or opens another window.
                    dismiss();
                    
                    // The toast appears only when a listener exists and returns false.
                    if (mListener != null &&
                        !mListener.onMenuItemClick(menuItemId, mAncorView))
                    {
                        // menu not handled. Display toast about not implementation
                        Toast.makeText(mAncorView.getContext(), "Not implemented", Toast.LENGTH_SHORT).show();
                    }
                }
           });
            container.addView(item);
        }
    }
    
    /**
     * Group-by and sort-by rows are titled from the current choices via GUIWrapperUtil, so a fresh
     * popup reflects the latest settings; expand and collapse use fixed text.
     */
    public static final PopupMenuView newPopupLogView(Context context, int customGroupBy, int customSortBy)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.GROUP_BY, GUIWrapperUtil.getGroupByTitle(customGroupBy));
        popMenu.addMenuItem(MenuItemId.SORT_BY,  GUIWrapperUtil.getSortByTitle(customSortBy));
        popMenu.addMenuItem(MenuItemId.EXPAND_ALL);
        popMenu.addMenuItem(MenuItemId.COLLAPSE_ALL);
        return popMenu;
    }
    
    /**
     * Seven rows for the log search screen; newPopupLogMain below is the last four of this same
     * list.
     */
    public static final PopupMenuView newPopupLogSearch(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.LOG_EDIT);
        popMenu.addMenuItem(MenuItemId.LOG_FILTER);
        popMenu.addMenuItem(MenuItemId.LOG_VIEW);
        popMenu.addMenuItem(MenuItemId.EXPORT_LOG);    
        popMenu.addMenuItem(MenuItemId.STATISTICS);  
        popMenu.addMenuItem(MenuItemId.SETTINGS);
        popMenu.addMenuItem(MenuItemId.ABOUT);
        return popMenu;
    }

    public static final PopupMenuView newPopupLogMain(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.EXPORT_LOG);    
        popMenu.addMenuItem(MenuItemId.STATISTICS);  
        popMenu.addMenuItem(MenuItemId.SETTINGS);
        popMenu.addMenuItem(MenuItemId.ABOUT);
        return popMenu;
    }

    /**
     * Selection commands only, for the log edit mode.
     */
    public static final PopupMenuView newPopupLogEdit(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.SELECT_ALL);
        popMenu.addMenuItem(MenuItemId.SELECT_NONE);
        popMenu.addMenuItem(MenuItemId.SELECT_CRITERIA);
        return popMenu;
    }
    
    /**
     * Dialer menu: speed dial first, then settings.
     */
    public static final PopupMenuView newPopupDialer(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.SPEED_DIAL);
        popMenu.addMenuItem(MenuItemId.SETTINGS);
        return popMenu;
    }
    
    public static final PopupMenuView newPopupContactsMain(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.SETTINGS);
        popMenu.addMenuItem(MenuItemId.ABOUT);
        return popMenu;
    }
    
    /**
     * Puts add-to-favorites ahead of the settings and about rows shared with the contacts menu.
     */
    public static final PopupMenuView newPopupFavoritesMain(Context context)
    {
        PopupMenuView popMenu = new PopupMenuView(context);
        popMenu.addMenuItem(MenuItemId.ADD_TO_FAVORITES);
        popMenu.addMenuItem(MenuItemId.SETTINGS);
        popMenu.addMenuItem(MenuItemId.ABOUT);
        return popMenu;
    }
    
}
