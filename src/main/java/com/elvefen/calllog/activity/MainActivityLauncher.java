/*
 * Entry activity that opens MainActivityImpl and closes itself, unless startWelcomeActivity
 * reports that a welcome screen was started; here it returns false. An RQS_WELCOME result,
 * whatever its code, then opens the main screen.
 */
package com.elvefen.calllog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class  MainActivityLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!startWelcomeActivity())
            startMainActivity();

    }

    protected boolean startWelcomeActivity() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == BaseActivity.RQS_WELCOME)
            startMainActivity();
    }

    protected void startMainActivity() {
        Intent intent = new Intent(this, MainActivityImpl.class);
        boolean addCheckVersion = false;
        if(addCheckVersion)
            intent.putExtra(BaseActivity.REQ_CHECK_VERSION, true);

        startActivity(intent);
        // Finishing removes this screen, so going back from the main screen does not return here.
        finish();
    }
}
