/*
 * Starts the app on the sample device data and checks what the main screen shows: the log grouped
 * by day with contact names and photos, the tab header and the remembered start tab, the Menu key
 * popup and the Back key. Most tests call fillTonight first, which fixes the reference time in
 * mNow. day() turns that same time into the titles expected for older groups. logRows reads the
 * shown texts of the log list in screen order for comparison. Keys go through pressKey, which
 * idles the looper so their effects are on screen before the asserts run.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.SpeedDialActivity;
import com.elvefen.unlimitedcalllog.activity.StatisticsActivity;
import com.elvefen.unlimitedcalllog.controls.TabHeaderMain;
import com.elvefen.unlimitedcalllog.fragment.CallLogFragment;
import com.elvefen.unlimitedcalllog.fragment.ContactsFragment;
import com.elvefen.unlimitedcalllog.fragment.DialerFragment;
import com.elvefen.unlimitedcalllog.fragment.FavoritesFragment;
import com.elvefen.unlimitedcalllog.manager.LogManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** The start, names and photos on the log, the Menu key, tabs, the Back key. */
@Config(qualifiers = "h1500dp")
public class StartTest extends AppTestBase {
	private static final long DAY = DateUtils.DAY_IN_MILLIS;
	/**
	 * Reference time of the filled sample, set by fillTonight; day() counts back from it, so if it
	 * were left at 0 the dates would count back from the epoch.
	 */
	private long mNow;

	/** The sample as of 23:00 today, so its days stay the days shown whatever the hour. */
	private void fillTonight() throws Exception {
		// Only the hour and minute are fixed, to 23:00, so the sample's offsets land on the same
		// calendar days on every run. For example, an entry 20 hours back falls at 03:00 today,
		// whereas from 10:00 it would fall at 14:00 yesterday.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 0);
		mNow = c.getTimeInMillis();
		fillSample(mNow);
	}

	private static Fragment tab(MainActivity activity) {
		// The fragment in containerFragment is the tab being shown, so its class tells which tab
		// is open.
		return activity.getSupportFragmentManager().findFragmentById(R.id.containerFragment);
	}

	/** Group titles, counts and contact names on the log list. */
	private static List<String> logRows(MainActivity activity) {
		List<String> result = new ArrayList<>();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.groupListViewLog);
		// Only the children the list has laid out can be read, which is why the class runs on a
		// 1500dp-tall screen: all 21 entries of the sample fit, and none is left out.
		for (int i = 0; i < list.getChildCount(); ++i) {
			View row = list.getChildAt(i);
			// The three views are read in this order and only shown ones count, so each row adds
			// just the texts it displays, e.g. a group header gives its title and then its count.
			for (int id : new int[] { R.id.groupTitle, R.id.groupCount, R.id.contactName }) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null && text.isShown()) {
					result.add(text.getText().toString());
				}
			}
		}
		return result;
	}

	private static void pressKey(MainActivity activity, int keyCode) {
		// A down event and an up event make one full press; idle then runs whatever the press
		// posted.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	private String day(int daysAgo) {
		// The product is a long because DAY is a long. For example, day(2) is mNow minus 172800000
		// ms, in the system's short date format, which is the title the log uses for days older
		// than yesterday.
		return DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(mNow - daysAgo * DAY);
	}

	@Test
	public void startShowsTheCopiedLogsByDayOnTheLogTab() throws Exception {
		fillTonight();
		MainActivity activity = AppTestBase.<MainActivity>startApp().get();
		assertEquals(11, LogManager.instance().getLogs().size());
		assertTrue(tab(activity) instanceof CallLogFragment);
		// The 11 logs fall into five day groups of 5 + 2 + 2 + 1 + 1. A number with no contact
		// shows as the number itself.
		assertEquals(Arrays.asList("TODAY", "(5)", "Anna Berg", "Anna Berg", "Anna Berg", "Ben Carter", "+15555550199",
				"YESTERDAY", "(2)", "Clara Diaz", "Anna Berg", day(2), "(2)", "David Evans", "+15555550198",
				day(3), "(1)", "Ben Carter", day(4), "(1)", "Anna Berg"), logRows(activity));
	}

	@Test
	public void logRowsShowNamesAndTheContactPhoto() throws Exception {
		fillTonight();
		// Finds the contact owning +15555550104, the one whose row later shows Clara Diaz, and
		// adds a PNG as that contact's photo row; the contacts provider links it as the contact's
		// photo.
		Cursor c = resolver().query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID }, Phone.NUMBER + " = ?",
				new String[] { "+15555550104" }, null);
		assertTrue(c.moveToFirst());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The odd 5x3 size is what tells the inserted photo apart from the placeholder in the
		// checks below.
		ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues photo = new ContentValues();
		photo.put(Data.CONTACT_ID, c.getLong(0));
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		resolver().insert(Data.CONTENT_URI, photo);
		c.close();

		MainActivity activity = AppTestBase.<MainActivity>startApp().get();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.groupListViewLog);
		Drawable clara = null;
		Drawable anna = null;
		for (int i = 0; i < list.getChildCount(); ++i) {
			View row = list.getChildAt(i);
			List<String> texts = texts(row);
			// Rows are matched by their texts: Clara's by her name, Anna's by her second number.
			if (texts.contains("Clara Diaz")) {
				clara = row.findViewById(R.id.contactImage).getBackground();
			} else if (texts.contains("+15555550102")) {
				// Anna's second number still shows her name.
				assertEquals("Anna Berg", texts.get(0));
				anna = row.findViewById(R.id.contactImage).getBackground();
			}
		}
		// Clara's row shows the inserted photo at its own 5x3 size.
		assertEquals(5, ((BitmapDrawable) clara).getBitmap().getWidth());
		assertEquals(3, ((BitmapDrawable) clara).getBitmap().getHeight());
		// No photo: the placeholder.
		assertNotEquals(5, ((BitmapDrawable) anna).getBitmap().getWidth());
	}

	@Test
	public void tabHeaderSwitchesTabsAndTheStartTabIsRememberedOrForced() throws Exception {
		fillTonight();
		ActivityController<MainActivity> controller = startApp();
		MainActivity activity = controller.get();
		// The header is clicked by its labels, and each click swaps the fragment in
		// containerFragment.
		click(activity.findViewById(R.id.tabHeaderMain), "Dialer");
		assertTrue(tab(activity) instanceof DialerFragment);
		click(activity.findViewById(R.id.tabHeaderMain), "Contacts");
		assertTrue(tab(activity) instanceof ContactsFragment);
		assertTrue(texts(tab(activity).getView()).contains("Clara Diaz"));
		click(activity.findViewById(R.id.tabHeaderMain), "Log");
		assertTrue(tab(activity) instanceof CallLogFragment);
		click(activity.findViewById(R.id.tabHeaderMain), "Favorites");
		assertTrue(tab(activity) instanceof FavoritesFragment);

		// Setting -1: the tab last shown opens at the next start.
		AppPrefereces.setIntPref("pref.view.tabsetting", -1);
		// A full destroy and a fresh start, so the start tab comes from the stored pref and not
		// from the old instance; Favorites was the last tab shown.
		controller.pause().stop().destroy();
		controller = startApp();
		assertTrue(tab(controller.get()) instanceof FavoritesFragment);

		// Any other setting forces that tab.
		AppPrefereces.setIntPref("pref.view.tabsetting", TabHeaderMain.ItemTabId.CONTACTS);
		controller.pause().stop().destroy();
		assertTrue(tab(AppTestBase.<MainActivity>startApp().get()) instanceof ContactsFragment);
	}

	@Test
	public void menuKeyOpensTheMenuOfTheShownTab() throws Exception {
		MainActivity activity = AppTestBase.<MainActivity>startApp().get();
		// On the log tab, which is shown at start, the Menu key opens a popup with these four
		// entries in this order.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(Arrays.asList("Export log", "Statistics", "Settings", "About"), texts(popup.getContentView()));
		click(popup.getContentView(), "Statistics");
		assertFalse(popup.isShowing());
		assertEquals(StatisticsActivity.class.getName(),
				startedIntent().getComponent().getClassName());

		click(activity.findViewById(R.id.tabHeaderMain), "Dialer");
		// The popup is fetched again because the dialer tab opens a new one, whose entries include
		// Speed dial.
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView(), "Speed dial");
		assertEquals(SpeedDialActivity.class.getName(),
				startedIntent().getComponent().getClassName());
	}

	@Test
	public void backKeyClosesTheLogSearchFirst() throws Exception {
		fillTonight();
		MainActivity activity = AppTestBase.<MainActivity>startApp().get();
		View log = tab(activity).getView();
		// Opening search and typing narrows the list to the one matching call, under its day.
		click(log, "Search");
		type(activity, "Clara");
		assertEquals(Arrays.asList("YESTERDAY", "(1)", "Clara Diaz"), logRows(activity));

		// The first Back only closes the search: the log action bar returns and the activity keeps
		// running.
		pressKey(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		assertTrue(log.findViewById(R.id.actionBarLog).isShown());
		assertFalse(log.findViewById(R.id.actionBarSearch).isShown());
		// The 21 texts are the full list again: five group titles, five counts and 11 names.
		assertEquals(21, logRows(activity).size());

		pressKey(activity, KeyEvent.KEYCODE_BACK);
		// With search closed, the next Back leaves the app.
		assertTrue(activity.isFinishing());
	}
}
