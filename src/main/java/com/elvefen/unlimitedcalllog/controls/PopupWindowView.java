/*
 * Base for popups anchored to a view. A subclass passes a layout id, and show() sets up the
 * PopupWindow around the inflated view. buildPosition() then measures that view, picks a screen
 * position next to the anchor and displays the popup. The chosen placement stays in protected
 * fields (mXPos, mYPos, mOnTop, mRequestedX), so a subclass that overrides buildPosition can read
 * them after calling super, as QuickActionView does to place its arrow. Touches outside the window
 * dismiss it.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public abstract class PopupWindowView {
	/** The view ancor */
	protected View mAncorView;
	/** The popup window */
	protected PopupWindow mWindow;
	/** The root view */
	protected View mRootView;
	/** ORIGINAL POSITION WHERE to place the popup view relatively to the anchor */
	protected int mXPos, mYPos;
	protected boolean mOnTop;
	protected int mRequestedX;
	/**
	 * Set to false before API 11 in show(), so the window is first shown non-focusable and only
	 * made focusable after showAtLocation in buildPosition.
	 */
	protected boolean mFocusableBeforeShow = true;

	public PopupWindowView(Context context) {
		this(context, 0);
	}

	/**
	 * A layoutId of 0 leaves mRootView null, and show() then does nothing.
	 */
	public PopupWindowView(Context context, int layoutId) {
		mWindow = new PopupWindow(context);
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean processed = false;
				// Outside touches reach this listener because show() makes the window
				// outside-touchable. They dismiss the popup and are consumed; every other touch
				// returns false and is handled normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					processed = true;
				}
				return processed;
			}
		});
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutId != 0) mRootView = (ViewGroup) inflater.inflate(layoutId, null);
	}

	public void show(View ancor) {
		if (mRootView != null) {
			mAncorView = ancor;
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.setContentView(mRootView);
			mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mWindow.setTouchable(true);
			mWindow.setOutsideTouchable(true);
			mFocusableBeforeShow = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? false : true;
			mWindow.setFocusable(mFocusableBeforeShow);
			buildPosition();
		}
	}

	protected void buildPosition() {
		try {
			if (mAncorView != null) {
				int[] location = new int[2];
				// get the view position
				mAncorView.getLocationOnScreen(location);
				// get the anchor rectangle
				Rect anchor = new Rect(location[0], location[1], location[0] + mAncorView.getWidth(), location[1] + mAncorView.getHeight());

				// evaluate the size for the view
				mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int rootHeight = mRootView.getMeasuredHeight();
				int rootWidth = mRootView.getMeasuredWidth();

				// Find the metrics of the screen
				DisplayMetrics screenMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(screenMetrics);

				// Set width
				mWindow.setWidth(rootWidth);

				// position the popup at the center of the anchor (if possible)
				int centerAncor = anchor.centerX();
				// Centers the popup on the anchor, clamped to the screen edges. With screen width
				// 480, popup width 200 and anchor center 420, the centered left edge 320 would end
				// at 520, so it is shifted back by 40 to 280. An anchor center of 60 gives
				// 60-100<0, so x becomes 0.
				mXPos = anchor.left;
				if (centerAncor - rootWidth / 2 < 0) {
					// the anchor is on the left side
					mXPos = 0;
				} else {
					// position at the center of the anchor
					mXPos = centerAncor - rootWidth / 2;
					if (mXPos + rootWidth > screenMetrics.widthPixels) {
						mXPos -= (mXPos + rootWidth - screenMetrics.widthPixels);
					}
				}

				// evalute where to show up the menu: Top or Bottom
				int dyTop = anchor.top;
				// The popup goes on the side with more room. On an 800-pixel screen, an anchor
				// spanning 500 to 560 has 500 above and 240 below, so it goes on top, at
				// 500-300=200 for a 300-pixel popup. If the popup is taller than the space above,
				// y is fixed at 15.
				int dyBottom = screenMetrics.heightPixels - anchor.bottom;
				mOnTop = (dyTop > dyBottom);
				if (mOnTop) {
					if (rootHeight > dyTop) {
						mYPos = 15;
					} else {
						mYPos = anchor.top - rootHeight;
					}
				} else {
					mYPos = anchor.bottom;
				}

				// Anchor center measured from the popup's left edge; in the example above this is
				// 420-280=140.
				mRequestedX = anchor.centerX() - mXPos;
				mWindow.setAnimationStyle(R.style.animation_fade);
				mWindow.showAtLocation(mAncorView, Gravity.NO_GRAVITY, mXPos, mYPos);
				// A window shown non-focusable before API 11 becomes focusable here, and update()
				// applies the change to the window already on screen.
				if (!mFocusableBeforeShow) {
					mWindow.setFocusable(true);
					mWindow.update();
				}
			}
		} catch (Exception ex) {
			// Any failure while measuring or showing is reported to ExceptionHandling and not
			// rethrown, so the popup may simply not appear.
			ExceptionHandling.handleException(ex);
		}
	}

	public boolean isShowing() {
		// Returns false when there is no window instead of failing.
		return (mWindow == null ? false : mWindow.isShowing());
	}

	public void dismiss() {
		try {
			if (mWindow != null) {
				mWindow.dismiss();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
}
