package com.elvefen.unlimitedcalllog.controls;

import android.content.Context;
import android.view.ViewConfiguration;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionItems;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

/**
 * Swipe param used by the swipe view
 * 
 */
public final class SwipeParams {
	/** min movement along the X axis until we should scroll */
	private int mTouchSlop = 0;
	/** min velocity until we should fling */
	private int mMinFlingVelocity = 0;
	/** max velocity to prevent fling */
	private int mMaxFlingVelocity = 0;
	/** how long the animation should take */
	private long mAnimationTime = 0;
	/** The factor at which we fire the action */
	private float mWithFactorAction = 0.5f;
	/** The factor for the text alpha */
	private float mAlphaFactorFront = 1.0f;
	/** The left acton mask */
	private int mLeftAction = ActionItems.SMS;
	/** The right action mask */
	private int mRightAction = ActionItems.CALL;

	public int getTouchSlop() {
		return mTouchSlop;
	}

	public int getMinFlingVelocity() {
		return mMinFlingVelocity;
	}

	public int getMaxFlingVelocity() {
		return mMaxFlingVelocity;
	}

	public long getAnimationTime() {
		return mAnimationTime;
	}

	public float getWithFactorAction() {
		return mWithFactorAction;
	}

	public float getAlphaFactorFront() {
		return mAlphaFactorFront;
	}

	public int getLeftAction() {
		return mLeftAction;
	}

	public int getRightAction() {
		return mRightAction;
	}

	public int getActionMask() {
		// Packs both actions into one int: left 2, right 1 gives 201. This is unique only while
		// the right action stays below 100.
		return mLeftAction * 100 + mRightAction;
	}

	public void init() {
		try {
			Context context = AppContext.getAppContext();
			ViewConfiguration vc = ViewConfiguration.get(context);
			mTouchSlop = vc.getScaledTouchSlop();
			// Requires 12 times the platform's minimum fling speed, so slower swipes do not fling.
			// A platform value of 50 gives 600.
			mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 12;
			mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
			mAnimationTime = AppContext.getResInteger(R.integer.anim_short_time);
			// default left and right action
			mLeftAction = ActionItems.SMS;
			mRightAction = ActionItems.CALL;
		} catch (Exception ex) {
			// On failure, fields not yet set stay at their initial values, so slop, velocities and
			// time may be 0.
			ExceptionHandling.handleException(ex);
		}
	}

	static SwipeParams sInstance = null;

	/**
	 * Created lazily and initialised once. The instance is kept even when init() fails.
	 */
	public static synchronized SwipeParams instance() {
		if (sInstance == null) {
			sInstance = new SwipeParams();
			sInstance.init();
		}
		return sInstance;
	}
}
