/*
 * Builds the settings screen at runtime by inflating category headers and setting rows into one
 * LinearLayout, with each row tagged by its SETTING_ id. A row click toggles the row's checkbox
 * when it has one, then passes the id and the new check state to onItemClick. That method opens
 * another screen, shows a dialog, rebuilds logs or writes a preference. Preferences written here
 * are read elsewhere: TAB_OPEN_SETTING decides which tab MainActivity saves on destroy, and a date
 * format change updates the row text, reinitializes DateTimeUtil and broadcasts a log refresh.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.AsyncAction;
import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.controls.CheckBoxButton;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;
import com.elvefen.unlimitedcalllog.dialog.OptionsDlg;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

public class SettingsActivity extends BaseActivity
{
	/**
	 * Row ids. Each one becomes its row's view tag so updateSettingDescr can find the row again,
	 * which means the values must stay distinct.
	 */
	private final static int SETTING_REFRESH			= 1;
	private final static int SETTING_THEME				= 2;
	private final static int SETTING_SELECTEDTAB		= 3;
	private final static int SETTING_SPEEDDIAL			= 4;
	private final static int SETTING_KEYPADTONE			= 5;
	private final static int SETTING_ABOUT				= 6;
	private final static int SETTING_DISCLAIMER			= 7;
	private final static int SETTING_DATEFORMAT			= 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		initView(); 
		

		addCategoryItem(R.string.setting_category_general);
		// Rows appear in the order they are added; hideDivider is true on the last row of each
		// category.
		addSettingItem(SETTING_REFRESH, R.string.setting_refresh_name,	R.string.setting_refresh_descr, true);
		
		// add category view
		addCategoryItem(R.string.setting_category_view);
		addSettingItem(SETTING_THEME, 		R.string.setting_theme_name, 		R.string.setting_theme_descr, 		false);
		addSettingItem(SETTING_SELECTEDTAB, R.string.setting_selecttab_name, 	R.string.setting_selecttab_descr,	false);
		
		// This row's description is the name of the current format rather than a fixed resource
		// string, so it uses the String overload. The format defaults to 0 when unset.
		int dateFormat = AppPrefereces.getIntPref(AppPrefereces.PrefKey.DATEFORMAT, 0);
		String dateFormatDescr = DateTimeUtil.DateFormatPref.getDateFormatString(dateFormat);
		addSettingItem(SETTING_DATEFORMAT, 	AppContext.getResString(R.string.setting_dateformat_name), 	dateFormatDescr, true, false, false);
		
		
		// add category dialer
		addCategoryItem(R.string.setting_category_dialer);
		addSettingItem(SETTING_SPEEDDIAL,	R.string.setting_speeddial_name, R.string.setting_speeddial_descr, 	false);
		// Keypad tone is stored as 1 or 0 and defaults to 1, so the checkbox starts checked unless
		// the user has turned it off.
		addSettingItem(SETTING_KEYPADTONE,	R.string.setting_keypadtone_name, R.string.setting_keypadtone_descr, true, true, AppPrefereces.getIntPref(AppPrefereces.PrefKey.DIALER_KEYPADTONE, 1) > 0);
		

		// add category others
		addCategoryItem(R.string.setting_category_others);
		addSettingItem(SETTING_ABOUT,		R.string.setting_about_name, R.string.setting_about_descr, 			false);
		addSettingItem(SETTING_DISCLAIMER,	R.string.setting_disclaimer_name, R.string.setting_disclaimer_descr,	true);
	}
	
	
	private final void addCategoryItem(final int nameResId)
	{
		// get container
		LinearLayout continer = getContainer();
		
		// add category view
		final LinearLayout settingItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_setting_category, continer, false);
		
		final TextView name = (TextView) settingItem.findViewById(R.id.settingCategoryName);
		// Category titles are shown in upper case through getResStringUpper.
		name.setText(AppContext.getResStringUpper(nameResId));
		continer.addView(settingItem);
	}
	
	
	/**
	 * Resolves both string resources, then delegates to the String overload, which builds the row.
	 */
	private final void addSettingItem(final int settingId, final int nameResId, final int descrResId, final boolean hideDivider, final boolean showCheck, final boolean checkValue)
	{
		addSettingItem(settingId, AppContext.getResString(nameResId), AppContext.getResString(descrResId), hideDivider, showCheck, checkValue);
	}

	/**
	 * For rows without a checkbox; showCheck and checkValue are passed as false.
	 */
	private final void addSettingItem(final int settingId, final int nameResId, final int descrResId, final boolean hideDivider)
	{
		addSettingItem(settingId, AppContext.getResString(nameResId), AppContext.getResString(descrResId), hideDivider, false, false);
	}
	

	private final void addSettingItem(final int settingId, final String settingName, final String settingDescr, final boolean hideDivider, final boolean showCheck, final boolean checkValue)
	{
		// get container
		LinearLayout continer = getContainer();
		
		// add setting view
		final RelativeLayout settingItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_setting_item, continer, false);
		
		final TextView name = (TextView) settingItem.findViewById(R.id.settingItemName);
		name.setText(settingName);
		
		final TextView descr = (TextView) settingItem.findViewById(R.id.settingItemDescr);
		descr.setText(settingDescr);

		final CheckBoxButton checkSettings = (CheckBoxButton) settingItem.findViewById(R.id.settingCheck);
		
		// A hidden checkbox uses GONE, and the click handler tests its visibility to decide
		// whether to toggle it.
		checkSettings.setVisibility((showCheck)?View.VISIBLE:View.GONE);
		if( showCheck )
		{
			checkSettings.setChecked(checkValue);
		}
		
		
		// The tag is an autoboxed Integer. findViewWithTag compares tags with equals, so looking
		// up by the same int finds the row.
		settingItem.setTag(settingId);
		settingItem.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Rows without a checkbox always report false.
				boolean newCheckValue = false;
				if( checkSettings.getVisibility() == View.VISIBLE )
				{
					checkSettings.toggle();
					newCheckValue = checkSettings.isChecked();
				}
				
				onItemClick(settingId, newCheckValue);
			}
		});

		if( hideDivider )
			settingItem.findViewById(R.id.settingItemDivider).setVisibility(View.GONE);

		continer.addView(settingItem);
	}
	
	/**
	 * Changes the description of a row that is already built, and does nothing if the container or
	 * the tagged row is not found.
	 */
	private final void updateSettingDescr(final int settingId, final String settingDescr)
	{
		final LinearLayout continer = getContainer();
		if( continer != null )
		{
			final RelativeLayout settingItem = (RelativeLayout) continer.findViewWithTag(settingId);
			if( settingItem != null )
			{
				final TextView descr = (TextView) settingItem.findViewById(R.id.settingItemDescr);
				descr.setText(settingDescr);
			}
		}
	}
	
	private final LinearLayout getContainer()
	{
		// Looked up on every call rather than cached.
		return (LinearLayout) findViewById(R.id.settingsContainer);
	}
	
	private final void onItemClick(final int settingsId, final boolean checkValue)
	{
		switch( settingsId )
		{
			case SETTING_REFRESH:
				AsyncAction.rebuildLogs();
				break;
			case SETTING_THEME:
				startActivity(new Intent(this, ThemeActivity.class));
				break;
			case SETTING_SELECTEDTAB:
			{
				final OptionsDlg dlgSelected = OptionsDlg.newSelectedTabDlg();
				dlgSelected.setOnOptionsDlgResultListener(new OptionsDlg.OnOptionsDlgResultListener()
				{
					
					@Override
					public void onOptionSelected(int optionId)
					{
						// Stores the chosen option id; MainActivity reads TAB_OPEN_SETTING on
						// destroy, where -1 means remember the last open tab.
						AppPrefereces.setIntPref(AppPrefereces.PrefKey.TAB_OPEN_SETTING, optionId);
					}
				});
				dlgSelected.show(getSupportFragmentManager(),"");
				break;
			}
			case SETTING_SPEEDDIAL:
				startActivity(new Intent(this, SpeedDialActivity.class));
				break;
				
			case SETTING_KEYPADTONE:
			{
				// checkValue is the state after the toggle, stored as 1 or 0 to match the read in
				// onCreate.
				AppPrefereces.setIntPref(AppPrefereces.PrefKey.DIALER_KEYPADTONE, checkValue?1:0);
			}
			break;
			
			case SETTING_ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				break;
				
			case SETTING_DISCLAIMER:
			{
				DialogBase dlg = new DialogBase();
				dlg.setTitle(R.string.setting_disclaimer_name);
				dlg.setContentText(R.string.settings_disclaimer_message);
				dlg.setPositiveText(R.string.dialog_ok);
				dlg.show(getSupportFragmentManager(),"");
				break;
			}
			case SETTING_DATEFORMAT:
			{
				OptionsDlg dlgDateFormat = OptionsDlg.newDateFormatDlg();
				dlgDateFormat.setOnOptionsDlgResultListener(new OptionsDlg.OnOptionsDlgResultListener()
				{
					@Override
					public void onOptionSelected(int optionId)
					{
						int oldDateFormat = AppPrefereces.getIntPref(AppPrefereces.PrefKey.DATEFORMAT, 0);
						// Picking the current format again does nothing, which avoids a needless
						// log refresh.
						if( oldDateFormat != optionId )
						{
							AppPrefereces.setIntPref(AppPrefereces.PrefKey.DATEFORMAT, optionId);
							updateSettingDescr(SETTING_DATEFORMAT, DateTimeUtil.DateFormatPref.getDateFormatString(optionId));
							// Called only after the new preference is stored. The LOGS refresh
							// broadcast follows so that lists redraw their dates.
							DateTimeUtil.initialize();
							
							BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.LOGS);
						}
					}
				});
				dlgDateFormat.show(getSupportFragmentManager(),"");
				break;
			}
		}
	}
	
}
