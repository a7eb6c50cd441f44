/*
 * Shows the dialer search matches for a filter string as a list in a dialog and returns the chosen
 * number. newInstance stores the filter; onCreateView switches DialogBase to its list content
 * area, builds an adapter from ContactManager's search results for that filter, and also registers
 * the adapter for scroll events. Tapping a row passes that entry's number to the listener, if one
 * is set, and closes the dialog.
 */
package com.elvefen.unlimitedcalllog.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.adapter.DialerResultListAdapter;
import com.elvefen.unlimitedcalllog.data.DialerSearchInfo;
import com.elvefen.unlimitedcalllog.manager.ContactManager;

public class DialerResultDlg extends DialogBase {
    /**
     * Starts empty; newInstance replaces it with whatever is passed, null included.
     */
    protected String mFilter = "";
    /**
     * Hides DialogBase's mListener; result-button callbacks still go through the base field.
     */
    private OnDialerResultListener mListener;

    public static DialerResultDlg newInstance(String filter) {
        DialerResultDlg f = new DialerResultDlg();
        f.setFilter(filter);
        return f;
    }

    public void setOnDialerSearchResultListener(OnDialerResultListener listener) {
        mListener = listener;
    }

    protected void setFilter(String filter) {
        mFilter = filter;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // Must be set before createView, since both createView and getContentView choose the list
        // container over the scroll container from this flag.
        mContentList = true;

        root = createView(inflater, container);
        LinearLayout contentView = getContentView(root);

        LinearLayout dialerContent = (LinearLayout) inflater.inflate(R.layout.dialog_dialer_result, contentView, true);
        final ListView listDialerResult = (ListView) dialerContent.findViewById(R.id.listDialerResult);

        // The search runs once, when the view is created; later filter changes do not refresh the
        // list.
        final DialerResultListAdapter listAdapter = new DialerResultListAdapter(inflater, ContactManager.instance().getDialSeach(mFilter), mFilter);
        listDialerResult.setAdapter(listAdapter);
        listDialerResult.setOnScrollListener(listAdapter);

        listDialerResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long id) {
                // A null item skips the listener, but the dialog is still dismissed below.
                DialerSearchInfo result = listAdapter.getItem(index);
                if (result != null) {
                    if (mListener != null) {
                        mListener.onDialerSearchResultClick(result.mNumber);
                    }
                }
                // Runs on every row click, whether or not a number was delivered.
                getDialog().dismiss();
            }
        });

        return root;
    }

    public static interface OnDialerResultListener {
        public void onDialerSearchResultClick(String number);
    }
}
