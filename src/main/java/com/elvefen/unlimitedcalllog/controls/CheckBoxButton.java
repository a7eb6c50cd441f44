package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * Class to represents a custom image checkbox buttons with three states, checked, unchecked and mixed.
 * <pre>
 *     The attribute state_mixed is set to view by xml tag 'mixedEnabled'.
 *     The default state is unchecked.
 * </pre>
 * 
 * @see #setCheckState(int)
 */
public final class CheckBoxButton extends ImageView implements Checkable
{
    /**
     * Both sets are merged into the drawable state by onCreateDrawableState and matched by the
     * state lists built in the constructor.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    private static final int[] MIXED_STATE_SET = {
        R.attr.state_mixed
    };

    /**
     * Holds one of the CheckState values. MIXED is held only when mMixedEnabled is true.
     */
    private int mCheckState = CheckState.UNCHECKED;
    private boolean mMixedEnabled = false;
        
    public CheckBoxButton(Context context) {
        this(context, null);
    }

    public CheckBoxButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.CheckboxButton);
    }

    public CheckBoxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mCheckState = CheckState.UNCHECKED;
        mMixedEnabled = false;
        
        TypedArray typeArray = null;
        try
        {
            // get parameters
            typeArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxButton, 0, 0);
            if (typeArray != null)
            {
                // Index 1 is the position of mixedEnabled within R.styleable.CheckBoxButton.
                mMixedEnabled = typeArray.getBoolean(R.styleable.CheckBoxButton_mixedEnabled, false);
            }            

            // set state image drawable
            StateListDrawable statesImage = new StateListDrawable();
            // StateListDrawable uses the first entry that matches. The checked and mixed sets
            // therefore come first, and the empty set, which matches every state, must stay last.
            statesImage.addState(CHECKED_STATE_SET, ThemeUtils.instance().getCheckDrawableChecked(context));
            if (mMixedEnabled)
            {
                statesImage.addState(MIXED_STATE_SET, ThemeUtils.instance().getCheckDrawableMixed(context));
            }
            statesImage.addState(new int[0], ThemeUtils.instance().getCheckDrawableUnchecked(context));
            setImageDrawable(statesImage);
            
            // set state background drawable
            StateListDrawable statesBackground = new StateListDrawable();
            // Only the pressed state has a background; in every other state none is drawn.
            statesBackground.addState(new int[]{ android.R.attr.state_pressed }, 
                                      ThemeUtils.instance().getCheckDrawableBackground(context));
            ThemeUtils.instance().setViewBackground(this, statesBackground);
        }
        catch (Exception ex)
        { 
            ExceptionHandling.handleException(ex);
        }
        finally
        {
            if (typeArray != null) typeArray.recycle();
        }
    }

    /**
     * @return true if view is checked
     */
    @Override
    public boolean isChecked() {
        return (mCheckState == CheckState.CHECKED);
    }

    /**
     * Change the checked state of the view to the inverse of it's current state.
     */
    @Override
    public void toggle() {
        // MIXED also toggles to CHECKED.
        if (mCheckState == CheckState.CHECKED)
            setCheckState(CheckState.UNCHECKED);
        else
            setCheckState(CheckState.CHECKED);
    }

    /**
     * Change the checked state of the view.
     * @param checked the new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked)
            setCheckState(CheckState.CHECKED);
        else
            setCheckState(CheckState.UNCHECKED);
    }

    /**
     * Set check state mixed, checked or unchecked to view.
     * @param state the new state to set
     * @see CheckState
     */
    public void setCheckState(int state) {
        // Without mixed support, MIXED falls back to UNCHECKED, because the state list then has no
        // mixed image.
        if (!mMixedEnabled && state == CheckState.MIXED)
            state = CheckState.UNCHECKED;
        
        // The drawable state is refreshed only on a real change.
        if (mCheckState != state)
        {
            mCheckState = state;
            refreshDrawableState();
        }
    }

    /**
     * Toggles the check state, then calls {@link android.view.View#performClick()}.
     */
    @Override
    public boolean performClick() {
        // The toggle happens before super so that click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) 
    {
        // One extra slot is reserved for the single state merged below. Unchecked merges nothing
        // and leaves the slot unused.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        
        switch (mCheckState)
        {
            case CheckState.CHECKED:
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
                break;
             
            case CheckState.MIXED:
                mergeDrawableStates(drawableState, MIXED_STATE_SET);
                break;  
                
            default:
                // do nothing
        }
        
        return drawableState;
    }
    
    public static final class CheckState
    {
        public static final int UNCHECKED   = 0;
        public static final int CHECKED     = 1;
        public static final int MIXED       = 2;
    }    
}
