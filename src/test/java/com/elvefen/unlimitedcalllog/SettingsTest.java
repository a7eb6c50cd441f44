/*
 * Drives the settings screen the way a user does, starting from the main screen, and checks what
 * each setting stores in AppPrefereces and what the screens show afterwards. Every test enters
 * through openSettings, which leaves the main screen stopped in mMain, so a test can bring it back
 * later and see how it reacts to a changed theme or date format. Screens are reached by clicks and
 * then picked up with startedActivity. Controllers follow the lifecycle order pause, stop, and
 * later restart, start, resume.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.AboutActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.SettingsActivity;
import com.elvefen.unlimitedcalllog.activity.SpeedDialActivity;
import com.elvefen.unlimitedcalllog.activity.ThemeActivity;
import com.elvefen.unlimitedcalllog.controls.TabHeaderMain;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/** Settings, busy indicator, theme screen and theme change. */
public class SettingsTest extends AppTestBase {

	/**
	 * Controller of the main screen started by openSettings; it is replaced on every call and left
	 * stopped, so a test can resume it after a setting has changed.
	 */
	private ActivityController<MainActivity> mMain;

	/** Opens the settings from the main menu, as the user does. */
	private ActivityController<SettingsActivity> openSettings() throws Exception {
		mMain = startApp();
		menu(mMain.get(), text(R.string.title_settings));
		// Main is paused and stopped before settings starts, as when one screen covers another, so
		// the restart calls made later follow the lifecycle order of a screen coming back.
		mMain.pause().stop();
		return startedActivity(SettingsActivity.class);
	}

	@Test
	public void rebuildReadsThePhoneAgainBehindTheBusyIndicator() throws Exception {
		fillSample();
		SettingsActivity settings = openSettings().get();
		// the store loses a log that the phone still holds
		LogInfo first = LogManager.instance().getLogs().iterator().next();
		LogManager.instance().deleteLogs(new HashSet<Integer>(Collections.singleton(first.mId)));

		press(screen(settings), text(R.string.setting_refresh_name));
		// Running only the first queued task lets the dialog be seen while it shows; idling here
		// would run the whole rebuild and close the dialog before it could be checked.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the task's start message
		Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		assertTrue(texts(busy.getWindow().getDecorView()).contains(text(R.string.progress_message)));
		idle();
		assertFalse(busy.isShowing());
		// The count is back to 11 after one log was deleted from the store, so the rebuild must
		// have read the lost log from the phone again.
		assertEquals(11, LogManager.instance().getLogs().size());
	}

	@Test
	public void themePickMarksCurrentAndRestartsTheScreensBehind() throws Exception {
		ActivityController<SettingsActivity> settings = openSettings();
		click(screen(settings.get()), text(R.string.setting_theme_name));
		// Settings is stopped just as main was, so it can be restarted behind the theme screen.
		settings.pause().stop();
		ThemeActivity theme = startedActivity(ThemeActivity.class).get();
		GridView grid = (GridView) theme.findViewById(R.id.themeGrid);
		assertEquals(11, grid.getCount());
		// The current theme, 0 before any pick, carries the theme_default text in front of its
		// name.
		assertEquals(text(R.string.theme_default) + text(R.string.theme_name_0),
				((TextView) grid.getChildAt(0).findViewById(R.id.themeName)).getText().toString());

		press(grid, text(R.string.theme_name_3));
		assertTrue(theme.isFinishing());
		// Picking the fourth item stores index 3 and closes the theme screen.
		assertEquals(3, AppPrefereces.getIntPref("pref.view.theme", 0));

		// A screen made before the change finishes when it comes back and starts a new copy of
		// itself, which startedActivity picks up. Main does the same, and its new copy resolves
		// color_main to t3_main, the color of theme 3.
		settings.restart().start().resume();
		assertTrue(settings.get().isFinishing());
		startedActivity(SettingsActivity.class);
		mMain.restart().start().resume();
		assertTrue(mMain.get().isFinishing());
		MainActivity restarted = startedActivity(MainActivity.class).get();
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.t3_main),
				ThemeUtils.instance().getColorAttribute(restarted, R.attr.color_main));
	}

	@Test
	public void dateFormatChangesTheDatesShown() throws Exception {
		fillSample();
		ActivityController<SettingsActivity> settings = openSettings();
		assertTrue(texts(screen(settings.get())).contains(text(R.string.setting_dateformat_default)));
		click(screen(settings.get()), text(R.string.setting_dateformat_name));
		click(dialog(), text(R.string.dateformat_ddmmyyyy_minus));
		// The choice is stored as 6, and its label replaces the default text on the row.
		assertEquals(6, AppPrefereces.getIntPref("pref.view.dateformat", 0));
		assertTrue(texts(screen(settings.get())).contains(text(R.string.dateformat_ddmmyyyy_minus)));

		settings.pause().stop().destroy();
		mMain.restart().start().resume();
		idle();
		// The text looked for is that of the newest log by date: the day as dd-MM-yyyy, a space,
		// then the time in the system's time format.
		Date newest = new Date(Collections.max(LogManager.instance().getLogs(), (a, b) -> Long.compare(a.mDate, b.mDate)).mDate);
		String shown = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(newest) + " "
				+ DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(newest);
		assertTrue(texts(screen(mMain.get())).contains(shown));
	}

	@Test
	public void startTabAndKeypadToneAreStored() throws Exception {
		SettingsActivity settings = openSettings().get();
		click(screen(settings), text(R.string.setting_selecttab_name));
		click(dialog(), text(R.string.tab_main_dialer));
		// The default passed is LOG, not DIALER, so the assertion passes only if the click really
		// wrote the pref.
		assertEquals(TabHeaderMain.ItemTabId.DIALER, AppPrefereces.getIntPref("pref.view.tabsetting", TabHeaderMain.ItemTabId.LOG));

		click(screen(settings), text(R.string.setting_keypadtone_name));
		// Each click flips the tone. The first read defaults to 1 and must see 0, the second
		// defaults to 0 and must see 1, so neither can pass on a missing pref.
		assertEquals(0, AppPrefereces.getIntPref("pref.dialer.keypadtone", 1));
		click(screen(settings), text(R.string.setting_keypadtone_name));
		assertEquals(1, AppPrefereces.getIntPref("pref.dialer.keypadtone", 0));
	}

	@Test
	public void rowsOpenSpeedDialAboutAndDisclaimer() throws Exception {
		SettingsActivity settings = openSettings().get();
		// All three rows are clicked on the same settings instance; the screens they start are
		// only picked up by startedActivity.
		click(screen(settings), text(R.string.setting_speeddial_name));
		startedActivity(SpeedDialActivity.class);
		click(screen(settings), text(R.string.setting_about_name));
		startedActivity(AboutActivity.class);
		click(screen(settings), text(R.string.setting_disclaimer_name));
		assertTrue(texts(dialog()).contains(text(R.string.settings_disclaimer_message)));
	}
}
