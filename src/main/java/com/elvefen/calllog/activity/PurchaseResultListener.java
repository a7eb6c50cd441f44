/*
 * Reports a failed in-app purchase with an error dialog on the given activity; a successful
 * purchase produces no dialog here.
 */
package com.elvefen.calllog.activity;

import android.text.TextUtils;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;
import com.elvefen.calllog.dialog.DialogBase;
import com.elvefen.calllog.inapputil.InAppHelper;

class PurchaseResultListener implements InAppHelper.OnPurcaseListener
{
	final BaseActivity activity;
	
	PurchaseResultListener(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPurcaseResult(boolean success, String errDescr) 
	{
		if (!success) {
			String message = AppContext.getResString(R.string.errmessage_getpro);
			DialogBase dlg = new DialogBase();
			dlg.setTitle(message);
			
			// An empty or null description falls back to the generic error text, so the body then
			// repeats the title.
			if (TextUtils.isEmpty(errDescr))
				errDescr = message;
			
			dlg.setContentText(errDescr);
			dlg.setPositiveText(R.string.dialog_ok);
			dlg.show(activity.getFragmentManager(), "");							
		}
	}
}
