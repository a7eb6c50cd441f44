/*
 * Shows the best contact match for a filter typed on the dialer. setFilter asks ContactManager for
 * one DialerSearchInfo plus the total match count, then switches among three panels: the result
 * panel with photo, highlighted name and number; the count panel, capped at "100+"; and the add
 * panel shown when nothing matches. initView inflates the panels and hides them. setFilter does
 * nothing until the panel fields are non-null. Taps on each panel are forwarded to the
 * OnDialerListener.
 */
package com.elvefen.unlimitedcalllog.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.data.DialerSearchInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public final class DialerSearch extends LinearLayout {
    private OnDialerListener mListener;

    public void setOnDialerListener(OnDialerListener listener) {
        mListener = listener;
    }

    public DialerSearch(Context context) {
        this(context, null);
    }

    public DialerSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        initView(context);
    }
    
    protected void initView(Context context) {
        // Init orientation
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Load search layout
        LayoutInflater.from(context).inflate(R.layout.view_dialer_search, this, true);
        
        // Hidden until setFilter finds a match.
        mContainerResult = findViewById(R.id.dialerSearchContainerResult);
        mContainerResult.setVisibility( View.GONE );
        mContainerResult.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mListener != null ) {
                    // The number is read from the TextView at tap time, so the listener gets the
                    // number currently shown, without any highlight spans.
                    TextView txtNumber = (TextView) findViewById(R.id.dialerSearchNumber);
                    mListener.onDialerSearchClick(txtNumber.getText().toString());
                } 
            }
        });

        // A tap on the count panel reports no data, only that the full result list was requested.
        mContainerCount = findViewById(R.id.dialerSearchContainerCount);
        mContainerCount.setVisibility( View.GONE );
        mContainerCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mListener != null ) {
                    mListener.onDialerSearchResult();
                } 
            }
        });

        // Shown only when nothing matches, offering to add the typed number.
        mContainerAdd = findViewById(R.id.dialerSearchContainerAdd);
        mContainerAdd.setVisibility( View.GONE );
        mContainerAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mListener != null ) {
                    mListener.onDialerSearchAdd();
                } 
            }
        });
    }
    
    @SuppressLint("DefaultLocale")
    public void setFilter(String filterNumber) {
        // All three panels must be present, otherwise the call is ignored.
        if ( mContainerResult != null && mContainerCount != null && mContainerAdd != null ) {
            // An empty or null filter clears every panel.
            if ( TextUtils.isEmpty(filterNumber) ) {
                mContainerResult.setVisibility( View.GONE );
                mContainerCount.setVisibility( View.GONE );
                mContainerAdd.setVisibility( View.GONE );
            } else {
                // Lowercased so it can match the lowercased name copy used by getTextHighlight.
                // Digits are unchanged.
                filterNumber = filterNumber.toLowerCase();
                // totalSearch serves as an out parameter that receives the full match count, while
                // the returned object holds one match.
                AtomicInteger totalSearch = new AtomicInteger(0);
                DialerSearchInfo dialInfo = ContactManager.instance().getSmallDialSeach(filterNumber, totalSearch, MAX_DIALER_SEARCH);
                
                // Count
                int count = totalSearch.get();
                // With no matches or no info object, only the add panel remains visible.
                if ( count == 0 || dialInfo == null ) {
                    mContainerResult.setVisibility( View.GONE );
                    mContainerCount.setVisibility( View.GONE );
                    mContainerAdd.setVisibility( View.VISIBLE );
                } else {
                    mContainerAdd.setVisibility( View.GONE );
                    mContainerResult.setVisibility( View.VISIBLE );
                    mContainerCount.setVisibility( View.VISIBLE );
                    
                    String stringCount = String.valueOf(count);
                    // The count is capped. For example, 150 shows "100+" while 100 shows "100".
                    if ( count > MAX_DIALER_SEARCH ) {
                        stringCount = String.valueOf(MAX_DIALER_SEARCH) + "+";
                    } 
                    
                    // Init counter
                    TextView txtCount = (TextView) mContainerCount.findViewById(R.id.dialerSearchCount);
                    txtCount.setText(stringCount);
                    
                    ImageView imgDialer = (ImageView) mContainerResult.findViewById(R.id.dialerSearchImage);
                    imgDialer.setImageDrawable(ContactImageManager.instance().getContactImage(getContext(), dialInfo.mPhotoId));
                    
                    TextView txtName = (TextView) mContainerResult.findViewById(R.id.dialerSearchName);
                    // The name is matched by keypad digits at word starts. For example, "76"
                    // against "John Smith" converts to "5646 76484", finds " 76" at 4 and colours
                    // " Sm".
                    txtName.setText( Utils.getTextHighlight(getContext(), dialInfo.mContactName, filterNumber, true, true) );
                    
                    
                    // Highlight the number only for filters of 3 or more characters
                    if ( filterNumber.length() >= 3 ) {
                        // With 3 or more characters, the number is highlighted wherever the filter
                        // occurs, compared without keypad conversion.
                        TextView txtNumber = (TextView) mContainerResult.findViewById(R.id.dialerSearchNumber);
                        txtNumber.setText( Utils.getTextHighlight(getContext(), dialInfo.mNumber, filterNumber, false, false) );
                    } else {
                        TextView txtNumber = (TextView) mContainerResult.findViewById(R.id.dialerSearchNumber);
                        // Shorter filters show the number plain.
                        txtNumber.setText(dialInfo.mNumber);
                    }
                }
            }
        }
    }

    /**
     * Limit passed to the search and used for the "+" cap.
     */
    private static final int MAX_DIALER_SEARCH = 100;
    /**
     * These initializers run right after super(...) returns and before initView, so they never
     * overwrite the views that initView assigns.
     */
    private View mContainerResult = null;
    private View mContainerCount = null;
    private View mContainerAdd = null;
    
    /**
     * One callback for each panel tap.
     */
    public interface OnDialerListener {
        public void onDialerSearchClick(String number);
        public void onDialerSearchResult();
        public void onDialerSearchAdd();
    }
}
