package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * A radio control to group all the radio settings
 * 
 */
public final class RadioControl extends RelativeLayout implements Checkable {
	// the radio button
	private RadioButton mRadioButton = null;
	// the text associated with the control
	private TextView mText = null;
	// the click listener
	private OnClickListener mClickListener = null;

	/**
	 * A row holding a radio button and a label, inflated into this layout. The checked state lives
	 * only in the inner RadioButton.
	 */
	public RadioControl(Context context) {
		this(context, null);
	}

	public RadioControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Get the layout inflater AND inflate the layout for this component and
		// attach it to this component.
		LayoutInflater li = LayoutInflater.from(context);
		// Inflating with this as root attaches the children, so initView can find them.
		li.inflate(R.layout.view_radio_control, this);

		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		TypedArray array = null;
		try {
			// setup the appearence
			setClickable(true);
			setSoundEffectsEnabled(false);
			setAddStatesFromChildren(true);// to avoid background missing when
											// the parent is pressed
			ThemeUtils.instance().setViewBackground(this, R.attr.bk_pressed);

			// find the views
			mRadioButton = (RadioButton) findViewById(R.id.radioButton);
			mText = (TextView) findViewById(R.id.radioText);
			// If the layout lacks either view, setup stops here. The setters below then do nothing
			// because of their null checks.
			if (mRadioButton == null || mText == null) return;

			// setup the click
			mRadioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on the button itself are forwarded to the control's listener, with the
					// radio button passed as v.
					if (mClickListener != null) mClickListener.onClick(v);
				}
			});

			// get the typed style array
			if (attrs != null) {
				// Indices 0, 1 and 2 (text, text colour, align right) follow the order in
				// R.styleable.RadioControl.
				array = context.obtainStyledAttributes(attrs, R.styleable.RadioControl, 0, 0);

				// text
				String text = array.getString(R.styleable.RadioControl_radioText);
				if (!TextUtils.isEmpty(text)) mText.setText(text);

				// text color
				int textColor = array.getColor(R.styleable.RadioControl_radioTextColor, 0);
				// A colour of 0 is taken as not set, so the layout's colour stays.
				if (textColor != 0) mText.setTextColor(textColor);

				// alignment
				boolean alignToRight = array.getBoolean(R.styleable.RadioControl_radioTextRight, false);
				if (alignToRight) setButtonRight();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		} finally {
			// The array is recycled in finally, even when reading an attribute throws.
			if (array != null) array.recycle();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
		// The listener is kept for the inner button and also set on the whole row, so both reach
		// the same listener.
		super.setOnClickListener(mClickListener);
	}

	@Override
	public boolean isChecked() {
		return (mRadioButton == null ? false : mRadioButton.isChecked());
	}

	@Override
	public void toggle() {
		if (mRadioButton != null) {
			mRadioButton.toggle();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (mRadioButton != null) {
			mRadioButton.setChecked(checked);
		}
	}

	@Override
	public boolean performClick() {
		// The control is checked before the listener runs. Clicking a checked control leaves it
		// checked rather than toggling it.
		setChecked(true);
		return super.performClick();
	}

	/* ---------------- SETTING -------------- */
	// set new text for the radio
	public void setText(int textId) {
		if (textId > 0 && mText != null) {
			mText.setText(textId);
		}
	}

	public void setText(String text) {
		if (mText != null) {
			mText.setText(text);
		}
	}

	public void setTextColor(int attrid) {
		if (attrid > 0 && mText != null) {
			mText.setTextColor(ThemeUtils.instance().getColorAttribute(getContext(), attrid));
		}
	}

	public void setButtonRight() {
		if (mRadioButton == null || mText == null) return;
		// move the radio button to the right
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRadioButton.getLayoutParams();
		// A rule value of 0 removes the rule, and -1 is RelativeLayout.TRUE.
		param.addRule(ALIGN_PARENT_LEFT, 0);
		param.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mRadioButton.setLayoutParams(param);
		// update the text
		param = (RelativeLayout.LayoutParams) mText.getLayoutParams();
		param.addRule(RIGHT_OF, -1);
		param.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mText.setLayoutParams(param);
	}

	public void showDivider() {
		View divider = findViewById(R.id.radioDivider);
		// The layout must contain radioDivider, or this throws.
		divider.setVisibility(View.VISIBLE);
	}
}
