package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.AboutActivity;
import com.elvefen.unlimitedcalllog.activity.ContactDetailsActivity;
import com.elvefen.unlimitedcalllog.activity.ContactSelectActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.SpeedDialActivity;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.manager.LogManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 15-19: favourites, contacts, contact picker, dialer, speed dial. */
public class ContactsDialerTest extends AppTestBase {

	@Test
	public void favouritesTab() throws Exception {
		fillSample();
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(12));
		View tab = main.findViewById(R.id.expandableListFavorite);
		assertEquals("FAVORITES|Anna Berg|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
		// search, with the capital a user types first
		type(main, "Cl");
		assertEquals("FREQUENT|Clara Diaz", shown(tab));
		type(main, "");
		// tap: action dialog; long press: call
		click(find(tab, "Anna Berg"));
		assertTrue(shown(dialog()).startsWith("Anna Berg|Call +15555550101|"));
		click(find(dialog(), "Call +15555550101"));
		assertCall("+15555550101");
		longClick(find(tab, "Ben Carter"));
		assertCall("+15555550103");
		// menu: add a favourite through the picker, which hides the favourites
		click(main.findViewById(R.id.actionBarSearch).findViewWithTag(2));
		click(find(popup(), "Add to favorites"));
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra(ContactSelectActivity.REQ_DISPLAY_NOFAVORITE, false));
		app.pause().saveInstanceState(new Bundle()).stop();
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		View list = picker.findViewById(R.id.listContacts);
		assertEquals("Ben Carter|Clara Diaz|David Evans", shown(list));
		click(find(list, "David Evans"));
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		app.restart().resume();
		settle();
		assertEquals(1, starred("David Evans"));
		assertEquals("FAVORITES|Anna Berg|David Evans|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
	}

	@Test
	public void contactsTab() throws Exception {
		fillSample();
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(11));
		View list = main.findViewById(R.id.listContacts);
		assertEquals("Anna Berg|Ben Carter|Clara Diaz|David Evans", shown(list));
		type(main, "Be");
		assertEquals("Anna Berg|Ben Carter", shown(list));
		type(main, "");
		// quick actions on the photo
		click(row(list, "Ben Carter").findViewById(R.id.contactListImage));
		assertEquals("Call\n+15555550103|Message\n+15555550103|View\ncontact", shown(popup()));
		click(find(popup(), "View\ncontact"));
		assertEquals(Contacts.CONTENT_URI + "/2", next().getDataString());
		// action dialog on a tap
		click(find(list, "Clara Diaz"));
		assertEquals("Clara Diaz|Call +15555550104|Send message to +15555550104|View contact|Open in dialer|"
				+ "Add to favorites|Share contact by message|View contact log", shown(dialog()));
		click(find(dialog(), "Add to favorites"));
		settle();
		assertEquals(1, starred("Clara Diaz"));
		assertEquals(View.VISIBLE, row(list, "Clara Diaz").findViewById(R.id.contactListStar).getVisibility());
		// swipes: right calls, left sends a message
		swipe(row(list, "Ben Carter"), 1);
		assertCall("+15555550103");
		// back from the call, the swiped row is shown again
		app.pause().resume();
		idle();
		swipe(row(list, "Ben Carter"), -1);
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO + " sms:+15555550103", sms.getAction() + " " + sms.getDataString());
		// menu
		click(main.findViewById(R.id.actionBarSearch).findViewWithTag(2));
		assertEquals("Settings|About", shown(popup()));
		click(find(popup(), "About"));
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void contactPickerGivesOneOfSeveralNumbers() throws Exception {
		fillSample();
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(10));
		// long press on a free speed-dial key opens the picker
		longClick(main.findViewById(R.id.dialerHost).findViewWithTag(KeyEvent.KEYCODE_2));
		Intent pick = next();
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		View list = picker.findViewById(R.id.listContacts);
		assertEquals("Anna Berg|Ben Carter|Clara Diaz|David Evans", shown(list));
		click(find(list, "Anna Berg"));
		assertEquals("Anna Berg|+15555550101|+15555550102", shown(dialog()));
		click(find(dialog(), "+15555550102"));
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("+15555550102", AppPrefereces.getSpeedDialNumber(2));
		longClick(main.findViewById(R.id.dialerHost).findViewWithTag(KeyEvent.KEYCODE_2));
		assertCall("+15555550102");
	}

	@Test
	public void dialer() throws Exception {
		fillSample();
		AppPrefereces.setSpeedDialNumber(3, "+15555550105");
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(10));
		View keys = main.findViewById(R.id.dialerHost);
		TextView field = (TextView) main.findViewById(R.id.dialerEditText);
		View search = main.findViewById(R.id.dialerSearch);
		// a key types its digit with a tone; T9 finds the names, the count opens the result list
		click(keys.findViewWithTag(KeyEvent.KEYCODE_2));
		assertEquals("2", field.getText().toString());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("Anna Berg|+15555550101|3", shown(search));
		click(find(search, "3"));
		assertEquals("Anna Berg|+15555550101|Ben Carter|+15555550103|Clara Diaz|+15555550104", shown(dialog()));
		click(find(dialog(), "Clara Diaz"));
		assertEquals("+15555550104", field.getText().toString());
		click(main.findViewById(R.id.dialerCall));
		assertCall("+15555550104");
		// no tone when the setting is off; a number nobody has offers to add a contact
		AppPrefereces.setIntPref(AppPrefereces.PrefKey.DIALER_KEYPADTONE, 0);
		longClick(main.findViewById(R.id.dialerDelete));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("Add to contacts", shown(search));
		click(find(search, "Add to contacts"));
		Intent add = next();
		assertEquals(Intent.ACTION_INSERT + " " + Contacts.CONTENT_TYPE + " 999",
				add.getAction() + " " + add.getType() + " " + add.getStringExtra(Insert.PHONE));
		// call with an empty field: redial fills the last number, the next press calls it
		longClick(main.findViewById(R.id.dialerDelete));
		click(main.findViewById(R.id.dialerCall));
		assertEquals(LogManager.instance().getLastNumber(), field.getText().toString());
		assertTrue(next() == null);
		click(main.findViewById(R.id.dialerCall));
		assertCall(LogManager.instance().getLastNumber());
		// long press: 0 types +, 1 calls the voicemail, a set key calls its number
		longClick(main.findViewById(R.id.dialerDelete));
		longClick(keys.findViewWithTag(KeyEvent.KEYCODE_0));
		assertEquals("+", field.getText().toString());
		longClick(keys.findViewWithTag(KeyEvent.KEYCODE_1));
		assertEquals("voicemail:", next().getDataString());
		longClick(keys.findViewWithTag(KeyEvent.KEYCODE_3));
		assertCall("+15555550105");
	}

	@Test
	public void dialActionHandsTheNumberToTheDialer() throws Exception {
		fillSample();
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		// from the log: long press, Open in dialer
		longClick(find(main.findViewById(R.id.containerFragment), "Ben Carter"));
		click(find(dialog(), "Open in dialer"));
		TextView field = (TextView) main.findViewById(R.id.dialerEditText);
		assertEquals("+15555550103", field.getText().toString());
		// from contact details: the log tab opens them, their history's Open in dialer returns
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(13));
		click(find(main.findViewById(R.id.containerFragment), "Anna Berg"));
		Intent open = next();
		app.pause().saveInstanceState(new Bundle()).stop();
		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get();
		click(((ViewGroup) details.findViewById(R.id.listContactHistory)).getChildAt(0));
		click(find(dialog(), "Open in dialer"));
		assertTrue(details.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		app.restart().resume();
		idle();
		field = (TextView) main.findViewById(R.id.dialerEditText);
		assertEquals("+15555550101", field.getText().toString());
	}

	@Test
	public void speedDialScreen() throws Exception {
		fillSample();
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(10));
		click(main.findViewById(R.id.actionBarDialer).findViewWithTag(2));
		click(find(popup(), "Speed dial"));
		SpeedDialActivity screen = Robolectric.buildActivity(SpeedDialActivity.class, next()).setup().get();
		View key2 = screen.findViewById(R.id.speedDial2);
		assertEquals("1|Voicemail", shown(screen.findViewById(R.id.speedDial1)));
		assertEquals("2|Add contact", shown(key2));
		// set
		click(key2);
		pick(screen, "Ben Carter");
		assertEquals("2|Ben Carter|+15555550103", shown(key2));
		assertEquals("+15555550103", AppPrefereces.getSpeedDialNumber(2));
		// call
		click(key2);
		assertEquals("Ben Carter|Call +15555550103|Send message to +15555550103|Replace speed dial|Remove speed dial|Cancel", shown(dialog()));
		click(find(dialog(), "Call +15555550103"));
		assertCall("+15555550103");
		// replace
		click(key2);
		click(find(dialog(), "Replace speed dial"));
		pick(screen, "Clara Diaz");
		assertEquals("2|Clara Diaz|+15555550104", shown(key2));
		// remove
		click(key2);
		click(find(dialog(), "Remove speed dial"));
		assertEquals("2|Add contact", shown(key2));
		assertEquals(null, AppPrefereces.getSpeedDialNumber(2));
	}

	@Test
	public void t9MatchAndSpeedDialKeys() {
		ContactInfo anna = new ContactInfo("+1 555-555-0101", 1, "Anna Berg", 0, true, true, 4);
		anna.addNumber("+15555550102", false, false);
		ArrayList<String> numbers = new ArrayList<String>();
		// a name matches when the digits start one of its words; numbers only from three digits
		assertTrue(anna.machDialer("2662", numbers) && numbers.equals(Arrays.asList("+15555550101")));
		assertTrue(anna.machDialer("237", numbers));
		assertFalse(anna.machDialer("66", numbers));
		assertFalse(anna.machDialer("01", numbers));
		assertTrue(anna.machDialer("0102", numbers) && numbers.equals(Arrays.asList("+15555550102")));
		assertTrue(anna.machDialer("5550", numbers) && numbers.size() == 2);
		// speed dial keeps keys 2 to 9 only; an empty number clears the key
		for (int key = 1; key <= 10; key++) {
			AppPrefereces.setSpeedDialNumber(key, "+1555555010" + key);
		}
		assertEquals(null, AppPrefereces.getSpeedDialNumber(1));
		assertEquals("+15555550109", AppPrefereces.getSpeedDialNumber(9));
		assertEquals(null, AppPrefereces.getSpeedDialNumber(10));
		AppPrefereces.setSpeedDialNumber(2, "");
		assertEquals(null, AppPrefereces.getSpeedDialNumber(2));
	}

	/** Completes the picker that the activity started and hands its result back. */
	static void pick(Activity caller, String name) {
		Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		click(find(picker.findViewById(R.id.listContacts), name));
		shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	// ---- helpers: what the user sees and does ----

	/** Also runs what the looper's tasks post, e.g. the provider change that DBMonitor delays. */
	static void settle() {
		for (int i = 0; i < 5; i++) {
			idle();
		}
	}

	static String shown(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.length() == 0 ? "" : sb.substring(1);
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
			sb.append('|').append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static View find(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the view, or the first parent that takes the click (list rows through their list). */
	static void click(View v) {
		while (!v.hasOnClickListeners()) {
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				idle();
				return;
			}
			v = (View) p;
		}
		v.performClick();
		idle();
	}

	static void longClick(View v) {
		while (!v.isLongClickable()) {
			v = (View) v.getParent();
		}
		v.performLongClick();
		idle();
	}

	/** The list row that shows the text. */
	static View row(View list, String text) {
		View v = find(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Drags the row by almost its width to the right (1) or left (-1). */
	static void swipe(View row, int direction) {
		float from = direction > 0 ? 1 : row.getWidth() - 1;
		float to = row.getWidth() - from;
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, 10, 0));
		settle();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.actionBarItemSearch)).setText(text);
		idle();
	}

	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void assertCall(String number) {
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(number, call.getData().getSchemeSpecificPart());
	}

	static int starred(String name) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.STARRED }, Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null);
		c.moveToFirst();
		int starred = c.getInt(0);
		c.close();
		return starred;
	}
}
