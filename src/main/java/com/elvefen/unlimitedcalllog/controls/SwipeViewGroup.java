/*
 * Turns a list row into a horizontally swipeable item: the child with id itemFront follows the
 * finger over the child with id itemBack. On release, the front view either slides off and reports
 * the left or right action configured in SwipeParams, or animates back. A row is bound with
 * setContactInfo or setLogInfo, which look up both children and install click handlers; until then
 * the front view is null and no swipe starts. onInterceptTouchEvent records the down position and
 * a VelocityTracker, and claims the gesture once horizontal travel passes the touch slop. After
 * that, onTouchEvent moves the front view and decides the outcome on ACTION_UP.
 */
package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public class SwipeViewGroup extends RelativeLayout {
	// fields
	private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

	/**
	 * Obtained at each ACTION_DOWN seen while a swipe is available and recycled by clearTracker;
	 * it is null between gestures, so the move and up paths check it.
	 */
	private VelocityTracker mVelocityTracker = null;
	/**
	 * Raw screen X at ACTION_DOWN; every deltaX is measured from here, not from the previous move
	 * event.
	 */
	private float mDownX = 0;
	/**
	 * Set once horizontal movement passes the touch slop; while it is true the group intercepts
	 * and handles the gesture itself. Cleared by cancelSwipe, actionSwipe and each bind.
	 */
	private boolean mSwiping = false;

	private View mFrontView = null;
	private View mBackView = null;
	private boolean mBackViewInit = false;

	/**
	 * Side the back view's labels were last set up for; it only means something while
	 * mBackViewInit is true, and updateBackView uses it to skip redundant visibility changes.
	 */
	private boolean mBackViewRight = false;

	/**
	 * Copy of the SwipeParams action mask taken at bind time; a different current value makes
	 * updateBackView redo the back view.
	 */
	private int mActionMask = 0;

	private IActionListener mActionListener = null;
	private ContactInfo mContactInfo = null;
	private LogInfo mLogInfo = null;

	// constructors, override default methods
	// //////////////////////////////////////////////////////
	public SwipeViewGroup(final Context context) {
		super(context);
	}

	public SwipeViewGroup(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// private methods
	// //////////////////////////////////////////////////////
	private boolean isSwipeAvailable() {
		// A side is usable only when its configured action id is non-zero; if neither side is, or
		// the views or listener are missing, both touch handlers return false and leave the events
		// to the children.
		return mFrontView != null && mBackView != null && mActionListener != null && (isSwipeLeftAvailable() || isSwipeRightAvailable());
	}

	private boolean isSwipeLeftAvailable() {
		return SwipeParams.instance().getLeftAction() != 0;
	}

	private boolean isSwipeRightAvailable() {
		return SwipeParams.instance().getRightAction() != 0;
	}

	// //////////////////////////////////////////////////////
	// public methods
	// //////////////////////////////////////////////////////
	public void setContactInfo(final ContactInfo contactInfo, final IActionListener actionListener) {
		// The log entry is cleared so getActionData builds from a single source; initalize then
		// finds the children by id, so if they are not present swipe stays disabled.
		mContactInfo = contactInfo;
		mLogInfo = null;
		mActionListener = actionListener;
		initalize();
	}

	public void setLogInfo(final LogInfo logInfo, final IActionListener actionListener) {
		mContactInfo = null;
		mLogInfo = logInfo;
		mActionListener = actionListener;
		initalize();
	}

	private final ActionData getActionData() {
		// Contact data wins if both are set, though the setters leave only one non-null; returns
		// null when nothing is bound.
		return mContactInfo != null ? ActionData.fromContactInfo(mContactInfo) : (mLogInfo != null ? ActionData.fromLogInfo(mLogInfo) : null);
	}

	// private methods
	// //////////////////////////////////////////////////////
	private final void initalize() {
		mSwiping = false;

		// Drops any tracker from a gesture on the previously bound item so its down position
		// cannot carry into the next one.
		clearTracker();
		// A dismissal still running ends here, with the action of the item it was started for.
		if (mFrontView != null) {
			ViewPropertyAnimator.animate(mFrontView).cancel();
		}
		// Runs after the cancel so the front view ends at translation 0 and full alpha with its
		// background restored, and the back view is hidden.
		resetSwipe();

		mActionMask = SwipeParams.instance().getActionMask();
		mBackViewInit = false;

		// Looked up again on every bind; missing ids leave the fields null, which keeps
		// isSwipeAvailable false.
		mFrontView = findViewById(R.id.itemFront);
		mBackView = findViewById(R.id.itemBack);

		if (mFrontView != null && mActionListener != null) {
			mFrontView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// getActionData is evaluated when the click happens, so the handler reports
					// the item bound at that moment.
					mActionListener.onSwipeClick(getActionData());
				}
			});

			mFrontView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mActionListener.onSwipeLongClick(getActionData());
				}
			});
		}
	}

	private void resetSwipe() {
		// alteratedFrontView also clears the tag, so the restore runs once per altered state and
		// an untouched front view keeps its own background.
		if (mFrontView != null && alteratedFrontView()) {
			if (ViewHelper.getTranslationX(mFrontView) != 0) {
				ViewHelper.setTranslationX(mFrontView, 0);
			}

			if (ViewHelper.getAlpha(mFrontView) != 1f) {
				ViewHelper.setAlpha(mFrontView, 1f);
			}

			// Puts back the bk_pressed theme background in place of the solid colour set during a
			// drag.
			ThemeUtils.instance().setViewBackground(mFrontView, R.attr.bk_pressed);
		}

		if (mBackView != null) {
			// The back view is hidden on every reset, whether or not the front view was altered.
			mBackView.setVisibility(View.GONE);
		}
	}

	private void clearTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			// A recycled tracker must not be used again, hence the null.
			mVelocityTracker = null;
		}

		mDownX = 0;
	}

	// //////////////////////////////////////////////////////
	// overridden methods
	// //////////////////////////////////////////////////////
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		boolean result = false;

		if (isSwipeAvailable()) {
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				// The width is read only while it is still 1 or less, so it is taken at the first
				// down with a real width and then kept.
				if (mViewWidth <= 1) {
					mViewWidth = getWidth();
				}

				// Down is never intercepted: returning false lets the children receive it and keep
				// their click and long-click handling, while the position and tracker are recorded
				// here.
				clearTracker();
				mDownX = motionEvent.getRawX();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(motionEvent);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				clearTracker();
				// Intercept results report whether a swipe is under way, so an active swipe keeps
				// the events with this group.
				result = mSwiping;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// The tracker is kept here so that onTouchEvent's ACTION_UP can still read the
				// velocity.
				result = mSwiping;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(motionEvent);
				}

				// Example: with the down at x 300 and a move to x 270, deltaX is -30; if that
				// exceeds the slop, a leftward swipe starts.
				float deltaX = motionEvent.getRawX() - mDownX;

				// only scrolling horizontaly
				if (Math.abs(deltaX) > SwipeParams.instance().getTouchSlop()) {
					if (getParent() != null) {
						// Stops the parent from intercepting the rest of the gesture, then sends
						// it a synthetic ACTION_CANCEL so it drops what it was tracking.
						getParent().requestDisallowInterceptTouchEvent(true);

						// cancel the touch event on the parent view
						MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
						// The cancel keeps the pointer index bits of the original event in its
						// action value.
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						((View) getParent()).onTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}

					mSwiping = true;
					result = mSwiping;
				} else {
					// Below the slop the earlier state is returned, so a swipe already started
					// stays intercepted even if the finger drifts back near the start.
					result = mSwiping;
				}

				break;
			}
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		boolean result = false;

		if (isSwipeAvailable()) {
			switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_UP: {
				// Release is handled only for a swipe in progress; otherwise the tracker is
				// dropped and the event is not consumed.
				if (mSwiping && mVelocityTracker != null) {
					float deltaX = motionEvent.getRawX() - mDownX;

					mVelocityTracker.addMovement(motionEvent);
					// Units of 1000 give the velocity in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);

					float velocityX = mVelocityTracker.getXVelocity();

					boolean dismiss = false;
					boolean actionRight = false;

					// Distance is tested before speed. Example: with a width of 1000 and a factor
					// of 0.4, a release at deltaX 450 dismisses to the right, while deltaX 300
					// falls through to the fling test.
					if (Math.abs(deltaX) > mViewWidth * SwipeParams.instance().getWithFactorAction()) {
						dismiss = true;
						actionRight = deltaX > 0;
					} else if (SwipeParams.instance().getMinFlingVelocity() <= Math.abs(velocityX)
							&& Math.abs(velocityX) <= SwipeParams.instance().getMaxFlingVelocity()) {
						// A fling counts only if its speed lies within the min and max limits and
						// its direction matches the drag: deltaX -80 with velocityX -1500
						// dismisses left, but deltaX -80 with velocityX +1500 snaps back.
						dismiss = (velocityX < 0) == (deltaX < 0);
						actionRight = velocityX > 0;
					}

					if (dismiss) {
						actionSwipe(actionRight);
					} else {
						cancelSwipe();
					}

					result = true;
				} else {
					clearTracker();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// A cancelled gesture animates the row back even when no swipe was in progress.
				cancelSwipe();
				result = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mSwiping) {
					// The offset is taken from the down point, so the front view tracks the
					// finger's total travel.
					moveSwipe(motionEvent.getRawX() - mDownX);
					result = true;
				} else {
					clearTracker();
				}
				break;
			}
			}
		}

		return result;
	}

	// //////////////////////////////////////////////////////
	// swipe actions
	// //////////////////////////////////////////////////////
	private void cancelSwipe() {
		mSwiping = false;
		clearTracker();

		if (isSwipeAvailable()) {
			// Marks the front view so that the resetSwipe run at animation end restores it.
			setAnimatedFrontView();

			ViewPropertyAnimator.animate(mFrontView).translationX(0).alpha(1f).setDuration(SwipeParams.instance().getAnimationTime())
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The tag, background and back view are reset only once the slide back
							// finishes, so the back stays visible during the return.
							resetSwipe();
						}
					});
		}
	}

	private void moveSwipe(final float deltaX) {
		if (isSwipeAvailable()) {
			boolean isRight = deltaX > 0;
			// Moves only toward a side with a configured action; a zero delta or a drag toward an
			// unconfigured side puts the row back at rest instead.
			if ((deltaX != 0f) && (!isRight || isSwipeRightAvailable()) && (isRight || isSwipeLeftAvailable())) {
				ViewHelper.setTranslationX(mFrontView, deltaX);
				// Alpha fades with distance and is clamped to 0..1. Example: a factor of 2 on a
				// 1000-wide row gives 0.5 at 250 pixels and 0 from 500 on.
				ViewHelper.setAlpha(mFrontView, Math.max(0f, Math.min(1f, 1f - SwipeParams.instance().getAlphaFactorFront() * Math.abs(deltaX) / mViewWidth)));

				// The back view is set up for this side before it is shown, so its labels match
				// the drag direction.
				updateBackView(isRight);
				mBackView.setVisibility(View.VISIBLE);
				setBackgroundFrontView();
			} else {
				resetSwipe();
			}
		}
	}

	private void actionSwipe(final boolean actionRight) {
		mSwiping = false;
		clearTracker();

		if (isSwipeAvailable()) {
			// A release toward a side with no action puts the row straight back without animation
			// and reports nothing.
			if ((actionRight && !isSwipeRightAvailable()) || (!actionRight && !isSwipeLeftAvailable())) {
				resetSwipe();
			} else {
				// The id and the data are captured here, before the animation starts, and the end
				// listener uses these copies.
				final int actionId = actionRight ? SwipeParams.instance().getRightAction() : SwipeParams.instance().getLeftAction();
				final ActionData actionData = getActionData();

				// Animate the dismissal
				setAnimatedFrontView();

				// Slides the front view a full width off the row. The action fires, on the item shown
				// at the swipe, only when the animation ends, and the view stays off until the next
				// bind or reset.
				ViewPropertyAnimator.animate(mFrontView).translationX(actionRight ? mViewWidth : -mViewWidth).alpha(0f).setDuration(SwipeParams.instance().getAnimationTime())
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if (mActionListener != null) {
									mActionListener.onActionClick(actionId, actionData, true);
								}
							}
						});

				// Runs after the animation starts so the back view shows the labels for the
				// dismissal side, including when the swipe ended by a fling.
				updateBackView(actionRight);
			}
		}
	}

	private void updateBackView(boolean isRight) {
		if (isSwipeAvailable()) {
			if (!mBackViewInit) {
				// While the back view is not set up, it is given full width and this row's current
				// height.
				mBackView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getHeight()));
			}

			// check if Params has changed
			if (mActionMask != SwipeParams.instance().getActionMask()) {
				mActionMask = SwipeParams.instance().getActionMask();
				mBackViewInit = false;
			}

			// update visual state
			if (!mBackViewInit || mBackViewRight != isRight) {
				mBackView.findViewById(R.id.swipeImgLeft).setVisibility(isRight ? View.VISIBLE : View.GONE);
				mBackView.findViewById(R.id.swipeTextLeft).setVisibility(isRight ? View.VISIBLE : View.GONE);
				mBackView.findViewById(R.id.swipeImgRight).setVisibility(isRight ? View.GONE : View.VISIBLE);
				mBackView.findViewById(R.id.swipeTextRight).setVisibility(isRight ? View.GONE : View.VISIBLE);

				mBackViewInit = true;
				mBackViewRight = isRight;
			}
		}
	}

	// //////////////////////////////////////////////////////
	// changing state of front view
	// //////////////////////////////////////////////////////
	private final void setAnimatedFrontView() {
		// An existing tag of 2 is kept, since it already marks the front view as altered.
		if (mFrontView.getTag() == null) {
			mFrontView.setTag(1);
		}
	}

	private final void setBackgroundFrontView() {
		Object tag = mFrontView.getTag();
		// The colour is applied only when the tag is not already 2, so repeated move events do not
		// set the background again.
		if (tag == null || !(tag instanceof Integer) || !((Integer) tag).equals(2)) {
			mFrontView.setTag(2);
			mFrontView.setBackgroundColor(ThemeUtils.instance().getColorAttribute(getContext(), R.attr.color_backstrong));
		}
	}

	private final boolean alteratedFrontView() {
		// Reads and clears the marker in one step, so a second call returns false until something
		// marks the view again.
		boolean result = mFrontView.getTag() != null;
		mFrontView.setTag(null);

		return result;
	}
}
