/*
 * Builds a 4x3 phone keypad in a vertical layout. It inflates a host layout with four row
 * containers, then appends a themed key view for each digit, star and pound, each bound to a key
 * code and a DTMF tone type. Clicks and long clicks on a key forward those two values to the
 * single listener set through setOnKeyListener. When no listener is set, clicks do nothing and
 * long clicks report that they were not handled.
 */
package com.elvefen.unlimitedcalllog.view;

import android.content.Context;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public final class DialerHost extends LinearLayout {
    /**
     * Read when each click happens, so the listener can be set or replaced at any time after
     * construction.
     */
    private OnKeyListener mListener;

    /**
     * Takes this class's own OnKeyListener interface, not View's, so this method overloads rather
     * than overrides the View method of the same name.
     */
    public void setOnKeyListener(OnKeyListener listener) {
        mListener = listener;
    }

    public DialerHost(Context context) {
        this(context, null);
    }

    public DialerHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        // All keys are created during construction, so the keypad is complete as soon as the view
        // exists.
        initView(context);
    }
    
    protected void initView(Context context) {
        // Init orientation
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // Load dialer layout
        LayoutInflater.from(context).inflate(R.layout.view_dialer_host, this, true);
        
        // Keys are added to each row in call order, so the first row reads 1, 2, 3 from left to
        // right.
        LinearLayout llRow1 = (LinearLayout) this.findViewById(R.id.dialer_row1);
        this.addDialerKey(llRow1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1, R.drawable.ic_keypad_1);
        this.addDialerKey(llRow1, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2, R.drawable.ic_keypad_2);
        this.addDialerKey(llRow1, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3, R.drawable.ic_keypad_3);
        
        LinearLayout llRow2 = (LinearLayout) this.findViewById(R.id.dialer_row2);
        this.addDialerKey(llRow2, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4, R.drawable.ic_keypad_4);
        this.addDialerKey(llRow2, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5, R.drawable.ic_keypad_5);
        this.addDialerKey(llRow2, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6, R.drawable.ic_keypad_6);

        LinearLayout llRow3 = (LinearLayout) this.findViewById(R.id.dialer_row3);
        this.addDialerKey(llRow3, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7, R.drawable.ic_keypad_7);
        this.addDialerKey(llRow3, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8, R.drawable.ic_keypad_8);
        this.addDialerKey(llRow3, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9, R.drawable.ic_keypad_9);

        LinearLayout llRow4 = (LinearLayout) this.findViewById(R.id.dialer_row4);
        // The bottom row is star, 0 and pound, with the DTMF star and pound tones.
        this.addDialerKey(llRow4, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S, R.drawable.ic_keypad_star);
        this.addDialerKey(llRow4, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0, R.drawable.ic_keypad_0);
        this.addDialerKey(llRow4, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P, R.drawable.ic_keypad_pound);
    }

    /**
     * Inflates the key with the parent only for layout parameters (attach is false), then adds it
     * at the end explicitly. The final parameters are captured by the listeners below.
     */
    protected void addDialerKey( ViewGroup parent, final int keyCode, final int toneType, int imageId ) {
        LinearLayout llDialer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_dialer_item, parent, false);

        // Init theme
        ThemeUtils.instance().setViewStateBackground(llDialer, R.attr.color_main, Color.TRANSPARENT, 
                AppContext.getResInteger(R.integer.anim_short_time), AppContext.getResInteger(R.integer.anim_tiny_time));
        
        // The key image gets state-dependent drawables from the theme helper.
        ImageView imgDialer = (ImageView) llDialer.findViewById(R.id.dialerImage);
        ThemeUtils.instance().setImageState(imgDialer, imageId);
        
        // Init event
        llDialer.setTag(keyCode);
        // A click reports the key code and tone type of the key that was tapped.
        llDialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(keyCode, toneType);
            }
        });
        llDialer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false without a listener, so the system treats the long press as not
                // consumed.
                return (mListener != null) ? mListener.onItemLongClick(keyCode, toneType) : false;
            }
        });
        // The order of addView calls sets the position of each key in its row.
        parent.addView(llDialer);
    }
    
    /**
     * The boolean from onItemLongClick becomes the view's long-click result, so true marks the
     * press as consumed.
     */
    public interface OnKeyListener {
        public void onItemClick(int keyCode, int toneType);
        public boolean onItemLongClick(int keyCode, int toneType);
    }
}
