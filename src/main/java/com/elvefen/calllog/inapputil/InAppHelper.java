/*
 * Declares in-app purchase entry points for an activity: setup with a result listener, forwarding
 * of activity results, and teardown.
 */
package com.elvefen.calllog.inapputil;

import android.content.Intent;

import com.elvefen.calllog.activity.BaseActivity;

public final class InAppHelper {
	
	private OnPurcaseListener mListener;

	@SuppressWarnings("unused")
	public InAppHelper(BaseActivity activity) {
	}
	
	public void startSetup(OnPurcaseListener listener) {
	}
	
	@SuppressWarnings("unused")
	public boolean handleActivityPurchase(int requestCode, int resultCode, Intent data) {
		// Always false, so callers treat every activity result as not handled here.
		final boolean isConsumed = false;

		return isConsumed;
	}
	
	public void destroy() {

	}
		
	public interface OnPurcaseListener {
		void onPurcaseResult(boolean isSuccess, String message);
	}
}
