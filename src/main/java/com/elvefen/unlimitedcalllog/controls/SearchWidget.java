/*
 * Search box for the action bar, built from child views that already exist when initView() runs.
 * It finds the EditText, the delete button and the search image by id, forwards each text change
 * to the registered listener, and keeps exactly one of the two buttons visible. The constructors
 * inflate nothing, so initView must be called after the children are present and before setSearch,
 * showKeyboard or hideKeyboard, which use mSearchEdit directly.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.Utils;

/**
 * The search widget for the action bar
 * 
 */
public final class SearchWidget extends RelativeLayout {
	public interface OnActionSerachListener {
		void onSearch(String searchText);
	}

	protected OnActionSerachListener mSearchListener;

	public void setOnActionSerachListener(OnActionSerachListener listener) {
		mSearchListener = listener;
	}

	public SearchWidget(Context context) {
		this(context, null);
	}

	public SearchWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	/** EditText where to write the search keys */
	private EditText mSearchEdit;

	public void initView() {
		mSearchEdit = (EditText) findViewById(R.id.actionBarItemSearch);
		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// we have got new filtering action
				if (mSearchListener != null) {
					// Receives the full current text on every change, including the change to
					// empty made by the delete button.
					mSearchListener.onSearch(s.toString());
				}
				updateVisibleButtons(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		findViewById(R.id.actionBarItemSearchDel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through setText, so the text watcher fires and the listener sees
				// an empty search.
				setSearch("");
			}
		});
		// update status visibility of the buttons
		updateVisibleButtons(mSearchEdit.getEditableText().toString());
	}

	public void setQueryHint(int hint) {
		// Ignored for hint ids of 0 or less, or before initView has found the EditText.
		if (hint > 0 && mSearchEdit != null) {
			mSearchEdit.setHint("       " + AppContext.getResString(hint));
		}
	}

	public void setSearch(String text) {
		mSearchEdit.setText(text);
		if (!TextUtils.isEmpty(text)) {
			// Moves the caret after the new text; empty text skips this.
			mSearchEdit.setSelection(text.length());
		}
	}

	private void updateVisibleButtons(String text) {
		// Empty text hides the delete button and shows the search image; any text does the
		// reverse.
		findViewById(R.id.actionBarItemSearchDel).setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		findViewById(R.id.actionBarItemSearchImage).setVisibility(!TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	/** Show the search keyboard */
	public void showKeyboard() {
		mSearchEdit.requestFocus();
		Utils.showSoftKeyboard(mSearchEdit);
	}

	/** Hide the search keyboard */
	public void hideKeyboard() {
		mSearchEdit.clearFocus();
		Utils.hideSoftKeyboard(mSearchEdit);
	}
}
