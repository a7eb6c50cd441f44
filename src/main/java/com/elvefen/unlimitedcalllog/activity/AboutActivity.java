/*
 * Shows the about screen. The view is set up through the base activity's initView, the installed
 * version name is written into a text view, and each click handler opens a support, feedback or
 * app store page.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.util.AppStore;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();

		//Version
		try {
			((TextView) findViewById(R.id.aboutVersionValue)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception ex) {
			// A failed package lookup goes to the shared exception handler, and the version text
			// view is left unchanged.
			ExceptionHandling.handleException(ex);
		}
	}

	public void onAboutDeveloper(View v) {
		CustomActions.actionViewSupportPage(this);
	}

	public void onAboutSupport(View v) {
		CustomActions.actionSendFeedBack(this);
	}

	public void onAboutRating(View v) {
		// Opens the store listing for this app's own package so the user can rate it.
		AppStore.viewAppStore(this, "com.elvefen.unlimitedcalllog");
	}

	/**
	 * Open the app store page of the call log app
	 */
	public void onAboutCLM(View v) {
		AppStore.viewAppStore(this, "com.elvefen.calllog");
	}

	/**
	 * Open the app store page of the call log SMS backup app
	 */
	public void onAboutCLB(View v) {
		AppStore.viewAppStore(this, "com.elvefen.calllogsmsbackup");
	}

}
