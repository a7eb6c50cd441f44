package com.elvefen.unlimitedcalllog.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.elvefen.unlimitedcalllog.util.Utils;

/**
 * A single-line, centered field that shows no soft keyboard. It shrinks its font so the text fits
 * the width, never below SP_MINTEXT_SIZE (or the size it was created with, if smaller) and never
 * above the size it was created with.
 */
public final class DialerEditText extends EditText {
    private static final int SP_MINTEXT_SIZE = 20;

    private Paint mTestPaint;
    private float mOrigTextSize;
    private float mMinTextSize;

    public DialerEditText(Context context) {
        this(context, null);
    }

    public DialerEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSingleLine(true);
        setLines(1);
        setGravity(Gravity.CENTER);

        // Disable EditText Editing.
        disableSoftInput();
        setCursorVisible(false);
        
        // This is a separate paint for measuring, so trial sizes never touch the paint that draws
        // the text.
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        mOrigTextSize = this.getTextSize();
        // This is the lower bound of the size search. It is converted once at construction, so
        // later font-scale changes are not picked up.
        mMinTextSize = Utils.spToPx(SP_MINTEXT_SIZE);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Before layout the width is 0 and resizeFont returns early. onSizeChanged refits the text
        // once a width is known.
        resizeFont(text.toString(), this.getWidth());
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            // Width changed: refit the text to the new width
            resizeFont(this.getText().toString(), w);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            this.setCursorVisible(true);
        }
    }
    
    private void resizeFont(String sText, int nWidth) {
        // Need width
        if ( nWidth <= 0 )
                return ; 

        if ((sText == null) || (sText.length() <= 0)) {
            return;
        }

        int targetWidth = nWidth - this.getPaddingLeft() - this.getPaddingRight();

        float hi = mOrigTextSize;
        float lo = Math.min(mMinTextSize, mOrigTextSize);
        final float threshold = 0.5f; // How close we have to be
        
        mTestPaint.set(this.getPaint());
        // This is a binary search between the minimum and original sizes, stopping when the bounds
        // are within 0.5 px. If even the minimum size overflows, lo stays at the minimum and the
        // text overflows.
        while ((hi - lo) > threshold) {
            final float size = (hi+lo)/2;
            mTestPaint.setTextSize(size);
            if( mTestPaint.measureText(sText) >= targetWidth ) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // Use lo so that we undershoot rather than overshoot
        this.setTextSize( TypedValue.COMPLEX_UNIT_PX, lo );
    }

    @SuppressLint("NewApi")
    protected void disableSoftInput() {
        // From API 11 the phone input type is kept and the text stays selectable. Older versions
        // get TYPE_NULL so no keyboard appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setRawInputType(InputType.TYPE_CLASS_PHONE);
            setTextIsSelectable(true);
        } else {
            setRawInputType(InputType.TYPE_NULL);
            setFocusable(true);
        }
    }
}
