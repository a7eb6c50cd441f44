/*
 * Stores the application context in a static field when the Application is created, and offers
 * helpers that read strings, dimensions and integers from its resources. Each helper goes through
 * getAppContext, so none returns usable values before onCreate has run.
 */
package com.elvefen.unlimitedcalllog;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

import java.util.Locale;

public class AppContext extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.context = getApplicationContext();

		DateTimeUtil.initialize();
	}

	public static Context getAppContext() {
		return AppContext.context;
	}

	public static Resources getAppResources() {
		return getAppContext().getResources();
	}

	public static String getResString(int resId) {
		return getAppResources().getString(resId);
	}

	public static String getResStringUpper(int resId) {
		String s = getResString(resId);
		// Null or empty resource strings come back as an empty string, never null; other text is
		// upper-cased with the device's default locale.
		return TextUtils.isEmpty(s) ? "" : s
				.toUpperCase(Locale.getDefault());
	}

	public static int getResDimension(int resId) {
		// getDimension gives a float in pixels, and the cast truncates it, so 12.7 becomes 12.
		return (int) getAppResources().getDimension(resId);
	}

	public static int getResInteger(int resId) {
		return getAppResources().getInteger(resId);
	}
}
