/*
 * Image view that acts as a checkable radio button by keeping one checked flag and letting
 * Android's drawable-state mechanism turn that flag into the theme's checked or unchecked image.
 * setChecked changes the flag and requests a state refresh, which calls onCreateDrawableState;
 * that adds state_checked while the flag is set. The StateListDrawables built in the constructor
 * then pick their image, and the pressed background, from that state.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * Custom image radio button with two states, checked and unchecked, drawn with the theme's radio images.
 * The default state is unchecked.
 */
public final class RadioButton extends ImageView implements Checkable
{
	/**
	 * The state added while checked; it is also the key the checked image is registered under, so
	 * both must stay the same array.
	 */
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	private boolean mChecked = false;

	public RadioButton(Context context) {
		this(context, null);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mChecked = false;
		try
		{
			// set state image drawable; the empty set matches every state and must stay last
			StateListDrawable statesImage = new StateListDrawable();
			statesImage.addState(CHECKED_STATE_SET, ThemeUtils.instance().getRadioDrawableChecked(context));
			statesImage.addState(new int[0], ThemeUtils.instance().getRadioDrawableUnchecked(context));
			setImageDrawable(statesImage);

			// set state background drawable, shown only while pressed
			StateListDrawable statesBackground = new StateListDrawable();
			statesBackground.addState(new int[]{ android.R.attr.state_pressed },
									  ThemeUtils.instance().getRadioDrawableBackground(context));
			ThemeUtils.instance().setViewBackground(this, statesBackground);
		}
		catch (Exception ex)
		{
			// A failing theme lookup is reported, and the button keeps only the drawables that
			// were set before the failure.
			ExceptionHandling.handleException(ex);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value returns early, so no drawable refresh is requested for nothing.
		if (mChecked != checked)
		{
			mChecked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * A click checks the button (a checked radio stays checked), then calls {@link android.view.View#performClick()}.
	 */
	@Override
	public boolean performClick() {
		setChecked(true);
		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// One extra slot is reserved so mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
