package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.ActionItems;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

/**
 * The Quick action popup Pane
 * 
 */
public class QuickActionView extends PopupWindowView {
	/**
	 * Both arrows are in the layout. Only one is visible at a time, chosen by showArrow() from
	 * mOnTop.
	 */
	private ImageView mArrowDown, mArrowUp;
	protected ActionData mActionData;
	private IActionListener mListener;

	/**
	 * Types accepted by newQuickActionType. Any other value makes it return null.
	 */
	public static final class QuickActionType {
		public static final int UNKNOWN = 0;
		public static final int CALL_LOG = 1;
		public static final int CONTACT = 2;
	}

	public QuickActionView(Context context) {
		super(context, R.layout.view_quick_action);
		// update view with the theme
		mArrowDown = (ImageView) mRootView.findViewById(R.id.quickaction_arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.quickaction_arrow_up);
		ThemeUtils.instance().updateBackgroundColor(mArrowDown, R.attr.color_frontstrong, R.attr.color_backstrong);
		ThemeUtils.instance().updateBackgroundColor(mArrowUp, R.attr.color_frontstrong, R.attr.color_backstrong);
		ThemeUtils.instance().updateBackgroundColor(mRootView.findViewById(R.id.quickaction_container), R.attr.color_frontstrong, R.attr.color_backstrong);
	}

	@Override
	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	protected void buildPosition() {
		// Super must run first. It sets mOnTop and mRequestedX and measures the root, and
		// showArrow reads all of these.
		super.buildPosition();
		// show the arrow at the right position
		showArrow();
	}

	private void showArrow() {
		// A popup above the anchor shows the down arrow, and one below shows the up arrow.
		View showArrow = (mOnTop ? mArrowDown : mArrowUp);
		View hideArrow = (mOnTop ? mArrowUp : mArrowDown);
		// The up arrow's measured width is used for both arrows, so they must be the same width.
		int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		// This centres the arrow on the anchor. mRequestedX 130 with arrow width 20 gives a margin
		// of 120.
		param.leftMargin = mRequestedX - arrowWidth / 2;

		// INVISIBLE rather than GONE, so the hidden arrow still keeps its space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/* --------------- SETTING THE ACTION --------------- */
	/** Set the handler for the user response */
	public void setActionListener(IActionListener listener) {
		mListener = listener;
	}

	/** Set the abject to get the value from */
	public void setData(ActionData actionData) {
		mActionData = actionData;
	}

	/**
	 * Adds one action button to row 1 or row 2. If the row is not found, nothing is added. The
	 * label uses mActionData's number, or "" when setData was not called yet.
	 */
	public void addAction(final int actionId, boolean firstRow) {
		LinearLayout container;
		if (firstRow) {
			container = (LinearLayout) mRootView.findViewById(R.id.quickaction_row1);
		} else {
			container = (LinearLayout) mRootView.findViewById(R.id.quickaction_row2);
		}

		if (container != null) {
			View item = LayoutInflater.from(mRootView.getContext()).inflate(R.layout.view_quickaction_item, container, false);
			// set background for the button
			ThemeUtils.instance().setViewStateBackground(item, R.attr.color_main, 0, 0, 0);
			// get the text for the action
			TextView text = (TextView) item.findViewById(R.id.quickActionText);
			text.setText(ActionItems.getName2Lines(actionId, (mActionData != null ? mActionData.mNumber : "")));
			ThemeUtils.instance().setTextStateColor(text, R.attr.color_backstrong, R.attr.color_frontstrong);
			// set image and back-ground for the action
			ImageView image = (ImageView) item.findViewById(R.id.quickActionImage);
			ThemeUtils.instance().setImageState(image, ActionItems.getImageResId(actionId), R.attr.color_main, 0, R.attr.color_backstrong);
			// set action when the item is pressed
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs.
					dismiss();
					if (mListener != null) {
						mListener.onActionClick(actionId, mActionData);
					}
				}
			});
			container.addView(item);
		}
	}

	/** NEW QUICK ACTION VIEW: create the quick action view for the given type (null for an unknown type) */
	public static final QuickActionView newQuickActionType(Context context, int quictActionType, ActionData actionData) {
		// Returns null when actionData is null, or when the type is unknown; in that case the view
		// already built is discarded.
		QuickActionView qaView = null;
		if (actionData != null) {
			qaView = new QuickActionView(context);
			// set the data for the actions
			qaView.setData(actionData);
			switch (quictActionType) {
				case QuickActionType.CALL_LOG:
					qaView.setCallLog();
				break;
				case QuickActionType.CONTACT:
					qaView.setContact();
				break;
				default:
					qaView = null;
				break;
			}
		}
		return qaView;
	}

	/** Set the call log default quick action */
	public final void setCallLog() {
		// row 1
		addAction(ActionItems.CALL, true);
		addAction(ActionItems.SMS, true);
		// Requires mActionData to be set, since it reads mContactId. newQuickActionType sets it
		// before calling. A contact id of 0 adds action 12, anything else adds 11.
		if (mActionData.mContactId == 0) {
			addAction(ActionItems.ADD_CONTACT, true);
		} else {
			addAction(ActionItems.VIEW_CONTACT, true);
		}
		// row 2
		addAction(ActionItems.EXPORT_CONTACTLOG, false);
		addAction(ActionItems.DELETE_ALLLOG, false);
		addAction(ActionItems.COPY_NUMBER, false);
	}

	/** Set the contact default quick action */
	public final void setContact() {
		// row 1
		addAction(ActionItems.CALL, true);
		addAction(ActionItems.SMS, true);
		addAction(ActionItems.VIEW_CONTACT, true);
	}
}
