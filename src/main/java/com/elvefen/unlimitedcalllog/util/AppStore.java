/*
 * Opens the store details page of a package through the market scheme, and falls back to the web
 * store page when no app handles that scheme.
 */
package com.elvefen.unlimitedcalllog.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.activity.BaseActivity;

/**
 * Opens the store page of an app: the store app when one answers, else the web page.
 */
public final class AppStore {
	public static final void viewAppStore(final BaseActivity activity, final String packageName) {
		// The outer catch also covers the fallback, so when neither page can be opened the user
		// sees the failed-start error and the app does not crash.
		try {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException ex) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		} catch (Exception ex) {
			CustomActions.showError(activity, R.string.errmessage_failedstartactivity);
		}
	}
}
