package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * Class to represents a custom action bar.
 * <pre>
 *     Main item of action bar are
 *         -left image used for back navigation
 *         -title image
 *         -center text 
 *         -center content, custom widget
 *         -right content, &lt1..n&gt bar items.   
 *     Behavior of control are set by attributes
 *         -show back button, default true
 *         -show left icon, default true
 *         -show title text, default true    
 *         -title text
 *         -title icon
 * </pre>
 */
public class ActionBarCustom extends LinearLayout
{
    /* True to show back button. */
    protected boolean mShowBackButton = true;
    /* True to show title icon. */
    protected boolean mShowTitleIcon  = true;
    /* True to show title text. */
    protected boolean mShowTitleText  = true;
    /* Title text. */
    protected String mTitleText       = "";
    /* Title icon. */
    protected Drawable mTitleIcon     = null;

    /** 
     * Constants indicating bar item id.
     */
    public static class ItemBarId
    {
        /* Back button. */
        public static final int BACK = 1;
        /* Action bar menu. */
        public static final int MENU = 2;
        /* Action bar filter. */
        public static final int FILTER = 3;
    }

    /**
     * Interface to receive notification from ActionBar when item is click.
     * @see #setOnActionBarListener(com.elvefen.unlimitedcalllog.controls.ActionBarCustom.OnActionBarListener)
     */
    public interface OnActionBarListener
    {
        /**
         * Called when action bar item is clicked
         * @param barItemId identifier of item bar
         * @param v the view that was clicked
         * @return true if listener handle the action. 
         */
        public boolean onActionBarItemClick(int barItemId, View v);
    }
    /* Action bar listener. */
    protected OnActionBarListener mListener = null;

    /**
     * Set an OnActionBarListener to this widget.
     * @param listener the listener to notify
     */
    public void setOnActionBarListener(OnActionBarListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Create a new instance of {@link ActionBarCustom}.
     * @param context to load resources and layout
     * @param attrs attributes used to change the control behaviour
     * @param defStyle style, not applied
     */
    public ActionBarCustom(Context context, AttributeSet attrs, int defStyle)
    {
        // defStyle is not passed on, so only attributes from the layout and the theme apply.
        super(context, attrs);

        // Attributes are read first so that updateView below sees them. The child views do not
        // exist yet, so nothing here may touch them.
        updateAttributes(context, attrs);

        // set orientation
        setOrientation(LinearLayout.HORIZONTAL); 
        // With baseline alignment off, image and text children are not shifted to share a text
        // baseline.
        setBaselineAligned(false);
        // set action bar background color
        ThemeUtils.instance().setViewBackground(this, R.attr.bk_actionbar);
        
        // check inflate layout after parent init.
        LayoutInflater.from(context).inflate(R.layout.view_actionbar, this, true);
        
        // This must run after the inflate above, because it looks up the inflated children by id.
        updateView(); 
    }

    /**
     * Create a new instance of {@link ActionBarCustom}.
     * @param context to load resources and layout
     */
    public ActionBarCustom(Context context)
    {
        this(context, null);
    }

    /**
     * Create a new instance of {@link ActionBarCustom}.
     * @param context to load resources and layout
     * @param attrs attributes used to change the control behaviour
     */
    public ActionBarCustom(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Updates attribute using attributes from xml layout.
     * @param context to load resources and layout
     * @param attrs attributes used to change the control behaviour
     */
    public void updateAttributes(Context context, AttributeSet attrs) 
    {
        // Indexes 0 to 4 below are positions within R.styleable.ActionBarStyles and follow the
        // attribute order declared there.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBarStyles, 0, 0);
        if (typeArray != null)
        {
            try
            {
                mShowBackButton = typeArray.getBoolean(R.styleable.ActionBarStyles_abShowBack, true);
                mShowTitleIcon  = typeArray.getBoolean(R.styleable.ActionBarStyles_abShowIcon, true);
                mShowTitleText  = typeArray.getBoolean(R.styleable.ActionBarStyles_abShowText, true);
                // An absent title attribute gives null here, which replaces the "" default.
                mTitleText      = typeArray.getString(R.styleable.ActionBarStyles_abTitle);
                mTitleIcon      = typeArray.getDrawable(R.styleable.ActionBarStyles_abTitleIcon);
            }
            catch (Exception ex)
            {
                // A failed read keeps the fields set so far, and the array is still recycled in
                // finally.
                ExceptionHandling.handleException(ex); 
            }
            finally { typeArray.recycle(); }
        }
    }

    /**
     * Update view used all saved member variable. 
     */
    public void updateView() 
    {
        // Flags reach the views only through this method. The setters below only store flags, so
        // call this after changing them.
        View titleView = findViewById(R.id.actionBarTitle);
        if (titleView != null)
        {
            // visibility
            if (!mShowBackButton && !mShowTitleIcon && !mShowTitleText)
            {
                // With all three parts hidden, the whole title area is removed from the layout.
                titleView.setVisibility(GONE);
            }
            else        
            {
                titleView.setVisibility(VISIBLE);
                
                // set item id as tag
                titleView.setTag(ItemBarId.BACK);
                // The title reports BACK. Unlike bar items, an unhandled click here shows no
                // toast.
                titleView.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        if (mListener != null)
                            mListener.onActionBarItemClick(ItemBarId.BACK, v);
                    }
                });

                
                findViewById(R.id.actionBarTitleBack).setVisibility(mShowBackButton ? VISIBLE : GONE);
                findViewById(R.id.actionBarTitleIcon).setVisibility(mShowTitleIcon  ? VISIBLE : GONE);
                findViewById(R.id.actionBarText).setVisibility(mShowTitleText       ? VISIBLE : GONE);
            }

            // use fixed width for the title if no icon
            if (!mShowTitleIcon && mShowBackButton)
            {
                // This applies only when the back button is shown without the icon. The width
                // comes from size_medium and the height fills the bar.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                    AppContext.getResDimension(R.dimen.size_medium), 
                                                    LinearLayout.LayoutParams.MATCH_PARENT);
                titleView.setLayoutParams(params);
            }
            
            // set title
            setTitleText(mTitleText);
            // setTitleText stores nothing while the title text is hidden. setTitleIcon ignores a
            // null icon and keeps the drawable from the layout.
            setTitleIcon(mTitleIcon);
        }
    }

    /**
     * Add action bar item to specified container.
     * @param container linear layout to add new bar item
     * @param itemBarId identifier of item to use with {@link OnActionBarListener#onActionBarItemClick(int, View)}
     * @param imageSrcId the resource id to use as source for imageView
     * @param itemTitleId the resource id to use as source for title
     * @return the view added to layout
     * @see #addContentItem(int, int, int)
     * @see #addRightItem(int, int, int)
     */
    protected View addBarItem(ViewGroup container, final int itemBarId, int imageSrcId, int itemTitleId)
    {
        // inflate new barItem view
        LinearLayout barItem = (LinearLayout) LayoutInflater.from(container.getContext())
                                                            .inflate(R.layout.view_actionbar_item, container, false);

        // set image
        ImageView barImage = (ImageView) barItem.findViewById(R.id.actionBarItemImage);
        barImage.setImageResource(imageSrcId);
        
        // set text
        TextView barText = (TextView) barItem.findViewById(R.id.actionBarItemText);
        // Resource ids are positive, so 0 or less means no title. Only a titled item gets the
        // small top padding.
        if (itemTitleId > 0)
        {
            barText.setText(itemTitleId);
            barText.setVisibility(VISIBLE);
            
            barItem.setPadding(0, AppContext.getResDimension(R.dimen.margin_small), 0, 0);
        }
        else
        {
            barText.setVisibility(GONE);
        }
        
        // set onclick listener
        barItem.setTag(itemBarId);
        // The tag set above lets updateBarItemColor find this item by its id. With duplicate ids
        // in one container, only the first match is found.
        barItem.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // With no listener a click does nothing. A listener that returns false gets the
                // toast.
                if (mListener != null && 
                    !mListener.onActionBarItemClick(itemBarId, v))
                {
                    // item not handled. Display toast about not implementation
                    Toast.makeText(v.getContext(), "Not implemented", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The item was inflated without attaching, so it gets the container's layout params but is
        // added only here, once fully set up.
        container.addView(barItem);
        
        return barItem;
    }

    /**
     * Updates color for specified action bar item in specified container.
     * @param container linear layout that contains action bar item
     * @param itemBarId identifier of item to use with {@link OnActionBarListener#onActionBarItemClick(int, View)}
     * @param colorAttrId the attribute id that contains the color value to set to text and image
     */
    public void updateBarItemColor(LinearLayout container, int itemBarId, int colorAttrId)
    {
        if (container != null)
        {
            // findViewWithTag compares with equals, so the boxed int matches the Integer tag from
            // addBarItem by value. The cast requires the tagged view to be a LinearLayout, as bar
            // items are.
            LinearLayout childView = (LinearLayout) container.findViewWithTag(itemBarId);
            if (childView != null)
            {
                int color = ThemeUtils.instance().getColorAttribute(container.getContext(), colorAttrId);
                ImageView icon = (ImageView) childView.findViewById(R.id.actionBarItemImage);
                // Only visible parts are tinted, so an untitled item's hidden text keeps its old
                // color.
                if (icon != null && icon.getVisibility() == View.VISIBLE)
                {
                    icon.setColorFilter(color);
                }
                
                TextView text = (TextView) childView.findViewById(R.id.actionBarItemText);
                if (text != null && text.getVisibility() == View.VISIBLE)
                {
                    text.setTextColor(color);
                }
            }
        }
    }
    
    /**
     * @return container that have action bar items for left content
     * @see #addContentItem(int, int, int)
     * @see #addSearchWidget()
     * @see #addTextWidget()
     */
    public LinearLayout getContentContiner()
    {
        return (LinearLayout) this.findViewById(R.id.actionBarContent);
    }

    /**
     * @return container that have action bar items for right content
     * @see #addRightItem(int, int, int)
     */
    public LinearLayout getRightContiner()
    {
        return (LinearLayout) this.findViewById(R.id.actionBarRight);
    }

    /**
     * Add action bar item to content container.
     * 
     * @param itemBarId identifier of item to use with {@link OnActionBarListener#onActionBarItemClick(int, View)}
     * @param imageSrcId the resource id to use as source for imageView
     * @param itemTitleId the resource id to use as source for title
     * @return the view added to layout
     * @see #addBarItem(android.view.ViewGroup, int, int, int)  
     */
    public View addContentItem(int itemBarId, int imageSrcId, int itemTitleId)
    {
        return addBarItem(getContentContiner(), itemBarId, imageSrcId, itemTitleId);
    }

    /**
     * Add action bar item to right container.
     * 
     * @param itemBarId identifier of item to use with {@link OnActionBarListener#onActionBarItemClick(int, View)}
     * @param imageSrcId the resource id to use as source for imageView
     * @param itemTitleId the resource id to use as source for title
     * @return the view added to layout
     * @see #addBarItem(android.view.ViewGroup, int, int, int)  
     */
    public View addRightItem(int itemBarId, int imageSrcId, int itemTitleId)
    {
        return addBarItem(getRightContiner(), itemBarId, imageSrcId, itemTitleId);
    }

    /**
     * Add search widget as content for action bar.
     * @return the search widget added
     */
    public SearchWidget addSearchWidget()
    {
        LinearLayout contentContainer = getContentContiner();
        
        // inflate search widget and add to container
        SearchWidget searchWidget = (SearchWidget) LayoutInflater.from(contentContainer.getContext())
                                                                .inflate(R.layout.view_search_widget, 
                                                                         contentContainer, 
                                                                         false);
        // The root of view_search_widget must be a SearchWidget for the cast above. The widget is
        // attached here before initView runs.
        contentContainer.addView(searchWidget);
        searchWidget.initView();
        
        return searchWidget;
    }

    /**
     * Add text widget as content for action bar.
     * @return the text view added
     */
    public TextView addTextWidget()
    {
        LinearLayout contentContainer = getContentContiner();
        
        // create TextView and set proprieties
        TextView textWidget = new TextView(contentContainer.getContext());
        textWidget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                                                                 LinearLayout.LayoutParams.WRAP_CONTENT));
        textWidget.setPadding(AppContext.getResDimension(R.dimen.margin_medium), 0, 0, 0);
        textWidget.setGravity(Gravity.CENTER_VERTICAL);
        // The appearance is applied before the color, because setTextColor afterwards overrides
        // any color the style sets.
        textWidget.setTextAppearance(contentContainer.getContext(), R.style.textMediumSingle);
        textWidget.setTextColor(ThemeUtils.instance().getColorAttribute(getContext(), R.attr.color_frontmedium));
        
        contentContainer.addView(textWidget);
        
        return textWidget;
    }

    /**
     * @param showBackButton true to show back button
     */
    public void setShowBackButton(boolean showBackButton) 
    {
        // This only stores the flag; call updateView to apply it.
        mShowBackButton = showBackButton;
    }

    /**
     * @param showTitleText true to show title text
     */
    public void setShowTitleText(boolean showTitleText) 
    {
        // This only stores the flag and is applied by updateView. While it is false, setTitleText
        // ignores new text.
        mShowTitleText = showTitleText;
    }

    /**
     * @param showTitleIcon true to show title icon
     */
    public void setShowTitleIcon(boolean showTitleIcon)
    {
        // This only stores the flag and is applied by updateView. While it is false, setTitleIcon
        // ignores new icons.
        mShowTitleIcon = showTitleIcon;
    }
    
    /**
     * Set title text.
     * @param text text to set
     */
    public void setTitleText(String text)
    {
        if (mShowTitleText)
        {
            // While the title text is hidden, text is neither stored nor shown. Showing it later
            // displays the text kept before.
            mTitleText = text;
            TextView actionBarText = (TextView) this.findViewById(R.id.actionBarText);
            actionBarText.setText(text);
        }
    }

    /**
     * Set title text from application resource.
     * @param textRes the resource id to use as source for text
     */
    public void setTitleTextRes(int textRes) 
    {
        // Ids of 0 or less mean no resource and are ignored.
        if (textRes > 0)
        {
            setTitleText(AppContext.getResString(textRes));
        }
    }
    
    /**
     * Set title icon.
     * @param drawableIcon icon to set
     */
    public void setTitleIcon(Drawable drawableIcon)
    {
        // A null icon is ignored, and so is any icon while the icon is hidden. Nothing is stored
        // for later.
        if (drawableIcon != null && mShowTitleIcon)
        {
            ImageView actionBarIcon = (ImageView) this.findViewById(R.id.actionBarTitleIcon);
            actionBarIcon.setImageDrawable(drawableIcon);
        }
    }
}
