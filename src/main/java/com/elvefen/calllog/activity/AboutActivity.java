/*
 * Shows the about screen: it fills in the app name in upper case and the installed version name,
 * then gives the link rows a pressed-state background. The public click handlers take the tapped
 * View. Each one opens the support page, starts the feedback action or opens a store listing,
 * passing this activity as the context.
 */
package com.elvefen.calllog.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.R;
import com.elvefen.calllog.action.CustomActions;
import com.elvefen.calllog.util.AppStore;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.ThemeUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        
        // Init the view
        initView();
        
        // All lookups and styling share one try block, so a failure such as getPackageInfo not
        // finding the package goes to ExceptionHandling instead of ending onCreate. Any step after
        // the failing one is then skipped.
        try 
        {
            // Set the app name
            TextView viewName = (TextView) findViewById(R.id.aboutAppName);
            viewName.setText(AppContext.getResStringUpper(R.string.app_name));
    
            // Set the application version number
            TextView viewVersion = (TextView) findViewById(R.id.aboutVersionValue);
            // Reads versionName for this app's own package, asking for no extra info flags.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            viewVersion.setText(version);
            
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppLink));
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppEmail));
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppRate));
            
            final int trans = 0;
            // These three rows use the overload that also takes the main fade colour attribute, a
            // trans value of 0 and a true flag, while the three rows above use the default
            // styling.
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppCLM), R.attr.color_mainfade, trans, true);
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppUCL), R.attr.color_mainfade, trans, true);
            ThemeUtils.instance().setPressedBackgroundTrans(findViewById(R.id.aboutAppCLB), R.attr.color_mainfade, trans, true);
        }
        catch (Exception ex)
        {
            ExceptionHandling.handleException(ex);
        }
    }

    /**
     * Each handler has the public void (View) signature that a layout onClick attribute needs, and
     * each ignores the View it receives.
     */
    public void onAboutDeveloper(View v) 
    {
        CustomActions.actionViewSupportPage(this);
    }
    
    public void onAboutSupport(View v) 
    {
        CustomActions.actionSendFeedBack(this);
    }
    
    public void onAboutRating(View v) 
    {
        // Each store handler passes a fixed package name to AppStore, which opens that app's
        // listing.
        AppStore.viewAppStore(this, "com.elvefen.unlimitedcalllog");
    }
    
    public void onAboutCLM(View v)
    {
        AppStore.viewAppStore(this, "com.elvefen.calllog");
    }
    
    public void onAboutUCL(View v)
    {
        AppStore.viewAppStore(this, "com.elvefen.unlimitedcalllog");
    }
    
    public void onAboutCLB(View v)
    {
        AppStore.viewAppStore(this, "com.elvefen.calllogsmsbackup");
    }
}
