/*
 * Drives the main activity's favourites, contacts and dialer tabs, the contact picker and the
 * speed-dial screen through simulated taps, long presses, swipes and typing. It then checks the
 * shown texts, the provider's starred column, the stored speed-dial numbers and the intents
 * started. Screens reached by an intent are built by hand from that intent, and their result is
 * fed back with receiveResult while the main activity is paused and stopped, as Android does while
 * another activity covers it. The helpers at the end flatten a view's texts into one string joined
 * by |, find a list's row, complete a picker and read a contact's starred flag.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.AboutActivity;
import com.elvefen.unlimitedcalllog.activity.ContactDetailsActivity;
import com.elvefen.unlimitedcalllog.activity.ContactSelectActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.SpeedDialActivity;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.TabHeaderMain;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.manager.LogManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourites, contacts, contact picker, dialer, speed dial. */
public class ContactsDialerTest extends AppTestBase {

	@Test
	public void favouritesTab() throws Exception {
		fillSample();
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.FAVORITES));
		View tab = main.findViewById(R.id.expandableListFavorite);
		// Two sections, favourites and then frequent contacts, each headed by its title.
		assertEquals("FAVORITES|Anna Berg|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
		// search, with the capital a user types first
		type(main, "Cl");
		// When none of its entries match, the whole favourites section disappears, header
		// included.
		assertEquals("FREQUENT|Clara Diaz", shown(tab));
		// Clearing the search brings the full list back for the steps that follow.
		type(main, "");
		// tap: action dialog; long press: call
		click(tab, "Anna Berg");
		// A tap opens the action dialog, headed by the name, whose first action calls the primary
		// number.
		assertTrue(shown(dialog()).startsWith("Anna Berg|Call +15555550101|"));
		click(dialog(), "Call +15555550101");
		assertCall("+15555550101");
		// A long press skips the dialog and calls at once.
		longClick(find(tab, "Ben Carter"));
		assertCall("+15555550103");
		// menu: add a favourite through the picker, which hides the favourites
		click(main.findViewById(R.id.actionBarSearch).findViewWithTag(ActionBarCustom.ItemBarId.MENU));
		// The main menu's Add to favorites starts the picker with REQ_DISPLAY_NOFAVORITE set.
		click(popup(), "Add to favorites");
		Intent pick = startedIntent();
		assertTrue(pick.getBooleanExtra(ContactSelectActivity.REQ_DISPLAY_NOFAVORITE, false));
		// Pausing, saving and stopping the main activity mirrors Android while the picker covers
		// it. Restart and resume after the result bring it back in the same order.
		app.pause().saveInstanceState(new Bundle()).stop();
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		View list = picker.findViewById(R.id.listContacts);
		// The contact that is already starred is hidden, so only the three others are offered.
		assertEquals("Ben Carter|Clara Diaz|David Evans", shown(list));
		click(list, "David Evans");
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		app.restart().resume();
		idle();
		// The pick reached the provider: the chosen contact's STARRED column is now 1.
		assertEquals(1, starred("David Evans"));
		// The new favourite is listed after the existing one within its section.
		assertEquals("FAVORITES|Anna Berg|David Evans|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
		// taken off again: the cell that showed him is blank and acts on nobody
		click(tab, "David Evans");
		click(dialog(), "Remove from favorites");
		assertEquals("FAVORITES|Anna Berg|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
		// The row keeps its second cell after the removal, but performClick returns false, which
		// Android does when the view has no click listener.
		assertFalse(((ViewGroup) row(tab, "Anna Berg")).getChildAt(1).performClick());
	}

	@Test
	public void contactsTab() throws Exception {
		fillSample();
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.CONTACTS));
		View list = main.findViewById(R.id.listContacts);
		// All four sample contacts, in alphabetical order.
		assertEquals("Anna Berg|Ben Carter|Clara Diaz|David Evans", shown(list));
		type(main, "Be");
		// The filter matches the start of any word in a name, so a surname starting with Be
		// matches as well as a first name.
		assertEquals("Anna Berg|Ben Carter", shown(list));
		type(main, "");
		// quick actions on the photo
		click(row(list, "Ben Carter").findViewById(R.id.contactListImage));
		// Tapping the row's photo, rather than the row, opens a popup of three quick actions
		// instead of the action dialog.
		assertEquals("Call\n+15555550103|Message\n+15555550103|View\ncontact", shown(popup()));
		click(popup(), "View\ncontact");
		// View contact opens Contacts.CONTENT_URI with the contact id appended, which is 2 here.
		assertEquals(Contacts.CONTENT_URI + "/2", startedIntent().getDataString());
		// action dialog on a tap
		click(list, "Clara Diaz");
		// Unlike the favourites dialog, this one also offers Add to favorites, sharing and the
		// contact's log.
		assertEquals("Clara Diaz|Call +15555550104|Send message to +15555550104|View contact|Open in dialer|"
				+ "Add to favorites|Share contact by message|View contact log", shown(dialog()));
		click(dialog(), "Add to favorites");
		assertEquals(1, starred("Clara Diaz"));
		// The row's star icon is visible right after the provider update.
		assertEquals(View.VISIBLE, row(list, "Clara Diaz").findViewById(R.id.contactListStar).getVisibility());
		// swipes: right calls, left sends a message
		swipe(row(list, "Ben Carter"), 1);
		// swipe's second argument picks the direction: 1 swipes right and calls, -1 swipes left
		// and starts a message.
		assertCall("+15555550103");
		// back from the call, the swiped row is shown again
		app.pause().resume();
		idle();
		swipe(row(list, "Ben Carter"), -1);
		Intent sms = startedIntent();
		// Action and data are compared as one string, so a mismatch shows both.
		assertEquals(Intent.ACTION_SENDTO + " sms:+15555550103", sms.getAction() + " " + sms.getDataString());
		// menu
		click(main.findViewById(R.id.actionBarSearch).findViewWithTag(ActionBarCustom.ItemBarId.MENU));
		assertEquals("Settings|About", shown(popup()));
		click(popup(), "About");
		// About is started by an explicit component, which is checked through its class name.
		assertEquals(AboutActivity.class.getName(), startedIntent().getComponent().getClassName());
	}

	@Test
	public void contactPickerGivesOneOfSeveralNumbers() throws Exception {
		fillSample();
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.DIALER));
		// long press on a free speed-dial key opens the picker
		longClick(main.findViewById(R.id.dialerHost).findViewWithTag(KeyEvent.KEYCODE_2));
		Intent pick = startedIntent();
		ActivityController<ContactSelectActivity> pickerApp = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup();
		View list = pickerApp.get().findViewById(R.id.listContacts);
		assertEquals("Anna Berg|Ben Carter|Clara Diaz|David Evans", shown(list));
		click(list, "Anna Berg");
		// A contact with several numbers gets a dialog listing its name and then each of its
		// numbers.
		assertEquals("Anna Berg|+15555550101|+15555550102", shown(dialog()));
		// the screen turns with the number dialog open
		pickerApp.recreate();
		idle();
		ContactSelectActivity picker = pickerApp.get();
		list = picker.findViewById(R.id.listContacts);
		click(list, "Anna Berg");
		assertEquals("Anna Berg|+15555550101|+15555550102", shown(dialog()));
		click(dialog(), "+15555550102");
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The main activity stores the chosen number as key 2's speed-dial number, and the next
		// long press on that key calls it.
		assertEquals("+15555550102", AppPrefereces.getSpeedDialNumber(2));
		longClick(main.findViewById(R.id.dialerHost).findViewWithTag(KeyEvent.KEYCODE_2));
		assertCall("+15555550102");
	}

	@Test
	public void dialer() throws Exception {
		fillSample();
		// Set before startup, so key 3 already has a number when the dialer is built.
		AppPrefereces.setSpeedDialNumber(3, "+15555550105");
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.DIALER));
		View keys = main.findViewById(R.id.dialerHost);
		TextView field = (TextView) main.findViewById(R.id.dialerEditText);
		View search = main.findViewById(R.id.dialerSearch);
		// the field tells a focus listener when it gains focus
		final boolean[] focused = { false };
		field.setOnFocusChangeListener((view, hasFocus) -> focused[0] = hasFocus);
		// Clearing focus first makes requestFocus an actual change, so the listener fires with
		// true.
		field.clearFocus();
		field.requestFocus();
		assertTrue(focused[0]);
		// a key types its digit with a tone; T9 finds the names, the count opens the result list
		click(keys.findViewWithTag(KeyEvent.KEYCODE_2));
		assertEquals("2", field.getText().toString());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		// Key 2 carries A, B and C, so the three contacts with a name word starting on it match.
		// The first match's name and number are shown with the count 3, and the fourth contact,
		// whose name starts on key 3, is left out.
		assertEquals("Anna Berg|+15555550101|3", shown(search));
		click(search, "3");
		assertEquals("Anna Berg|+15555550101|Ben Carter|+15555550103|Clara Diaz|+15555550104", shown(dialog()));
		click(dialog(), "Clara Diaz");
		// Choosing a result copies its number into the field, and the call button then calls
		// whatever the field holds.
		assertEquals("+15555550104", field.getText().toString());
		click(main.findViewById(R.id.dialerCall));
		assertCall("+15555550104");
		// no tone when the setting is off; a number nobody has offers to add a contact
		AppPrefereces.setIntPref(AppPrefereces.PrefKey.DIALER_KEYPADTONE, 0);
		// A long press on delete empties the whole field.
		longClick(main.findViewById(R.id.dialerDelete));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		click(keys.findViewWithTag(KeyEvent.KEYCODE_9));
		// ShadowToneGenerator keeps every tone played so far. The count is still the 1 from the
		// first key, so the three 9s played no tone with the setting at 0.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("Add to contacts", shown(search));
		click(search, "Add to contacts");
		Intent add = startedIntent();
		// The insert intent carries the typed digits as its Insert.PHONE extra, with the contacts
		// content type.
		assertEquals(Intent.ACTION_INSERT + " " + Contacts.CONTENT_TYPE + " 999",
				add.getAction() + " " + add.getType() + " " + add.getStringExtra(Insert.PHONE));
		// call with an empty field: redial fills the last number, the next press calls it
		longClick(main.findViewById(R.id.dialerDelete));
		click(main.findViewById(R.id.dialerCall));
		// With an empty field, the first press only fills in LogManager's last number and starts
		// nothing; the second press calls it.
		assertEquals(LogManager.instance().getLastNumber(), field.getText().toString());
		assertTrue(startedIntent() == null);
		click(main.findViewById(R.id.dialerCall));
		assertCall(LogManager.instance().getLastNumber());
		// long press: 0 types +, 1 calls the voicemail, a set key calls its number
		longClick(main.findViewById(R.id.dialerDelete));
		longClick(keys.findViewWithTag(KeyEvent.KEYCODE_0));
		// A long press on 0 types a plus sign instead of the digit.
		assertEquals("+", field.getText().toString());
		longClick(keys.findViewWithTag(KeyEvent.KEYCODE_1));
		assertEquals("voicemail:", startedIntent().getDataString());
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
		click(dialog(), "Open in dialer");
		TextView field = (TextView) main.findViewById(R.id.dialerEditText);
		assertEquals("+15555550103", field.getText().toString());
		// from contact details: the log tab opens them, their history's Open in dialer returns
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.LOG));
		// Switching back to the log tab first lets a tap on the row start the details screen.
		click(main.findViewById(R.id.containerFragment), "Anna Berg");
		Intent open = startedIntent();
		// Main is paused, saved and stopped while the details activity is built by hand from the
		// started intent.
		app.pause().saveInstanceState(new Bundle()).stop();
		Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, open).setup().get();
		// The first history row is tapped by position, not by text.
		click(((ViewGroup) details.findViewById(R.id.listContactHistory)).getChildAt(0));
		click(dialog(), "Open in dialer");
		// From the details screen, Open in dialer finishes it and returns the number as a result,
		// which main puts into the dialer field after restart and resume.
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
		click(main.findViewById(R.id.tabHeaderMain).findViewWithTag(TabHeaderMain.ItemTabId.DIALER));
		// The dialer tab has its own action bar, and its menu holds the Speed dial item.
		click(main.findViewById(R.id.actionBarDialer).findViewWithTag(ActionBarCustom.ItemBarId.MENU));
		click(popup(), "Speed dial");
		SpeedDialActivity screen = startedActivity(SpeedDialActivity.class).get();
		View key2 = screen.findViewById(R.id.speedDial2);
		// Key 1 is bound to voicemail, while a free key shows its digit and Add contact.
		assertEquals("1|Voicemail", shown(screen.findViewById(R.id.speedDial1)));
		assertEquals("2|Add contact", shown(key2));
		// set
		click(key2);
		// pick completes the picker that the screen started and feeds its result back.
		pick(screen, "Ben Carter");
		assertEquals("2|Ben Carter|+15555550103", shown(key2));
		assertEquals("+15555550103", AppPrefereces.getSpeedDialNumber(2));
		// call
		click(key2);
		// A set key's dialog is headed by the contact name and offers call, message, replace,
		// remove and cancel.
		assertEquals("Ben Carter|Call +15555550103|Send message to +15555550103|Replace speed dial|Remove speed dial|Cancel", shown(dialog()));
		click(dialog(), "Call +15555550103");
		assertCall("+15555550103");
		// replace
		click(key2);
		click(dialog(), "Replace speed dial");
		// Replace runs the picker again and overwrites key 2's number.
		pick(screen, "Clara Diaz");
		assertEquals("2|Clara Diaz|+15555550104", shown(key2));
		// remove
		click(key2);
		click(dialog(), "Remove speed dial");
		assertEquals("2|Add contact", shown(key2));
		// After removal nothing is stored for the key, so its number reads back as null.
		assertEquals(null, AppPrefereces.getSpeedDialNumber(2));
	}

	@Test
	public void t9MatchAndSpeedDialKeys() {
		// Built directly, without the provider: the primary number is written with spaces and
		// dashes, and a second number is added.
		ContactInfo anna = new ContactInfo("+1 555-555-0101", 1, "Anna Berg", 0, true, true, 4);
		anna.addNumber("+15555550102", false, false);
		ArrayList<String> numbers = new ArrayList<String>();
		// a name matches when the digits start one of its words; numbers only from three digits
		assertTrue(anna.machDialer("2662", numbers) && numbers.equals(Arrays.asList("+15555550101")));
		// 237 spells the start of the second word, so a match may begin at any word.
		assertTrue(anna.machDialer("237", numbers));
		// 66 appears only inside the first word, not at the start of a word, so nothing matches.
		assertFalse(anna.machDialer("66", numbers));
		// 01 occurs in both numbers but is only two digits, fewer than the three a number match
		// needs.
		assertFalse(anna.machDialer("01", numbers));
		// 0102 occurs only in the second number, so only that number is listed.
		assertTrue(anna.machDialer("0102", numbers) && numbers.equals(Arrays.asList("+15555550102")));
		// 5550 occurs in both numbers, giving two entries.
		assertTrue(anna.machDialer("5550", numbers) && numbers.size() == 2);
		// rows A, B, then A again as primary, written with separators: each number once, stripped
		ContactInfo ben = new ContactInfo("+15555550103", 2, "Ben Carter", 0, false, false, 7);
		ben.addNumber("+15555550106", false, false);
		ben.addNumber("+1 555-555-0103", false, true);
		assertTrue(ben.machDialer("236", numbers) && numbers.equals(Arrays.asList("+15555550103")));
		// Each distinct number appears once, stripped, in the order it was first added, even
		// though the primary was added again with separators.
		assertTrue(ben.machDialer("5550", numbers) && numbers.equals(Arrays.asList("+15555550103", "+15555550106")));
		// speed dial keeps keys 2 to 9 only; an empty number clears the key
		for (int key = 1; key <= 10; key++) {
			AppPrefereces.setSpeedDialNumber(key, "+1555555010" + key);
		}
		// Keys 1 and 10 are not stored, while key 9, inside the kept range, keeps its value.
		assertEquals(null, AppPrefereces.getSpeedDialNumber(1));
		assertEquals("+15555550109", AppPrefereces.getSpeedDialNumber(9));
		assertEquals(null, AppPrefereces.getSpeedDialNumber(10));
		AppPrefereces.setSpeedDialNumber(2, "");
		// An empty string clears the key instead of storing an empty number.
		assertEquals(null, AppPrefereces.getSpeedDialNumber(2));
	}

	/** Completes the picker that the activity started and hands its result back. */
	static void pick(Activity caller, String name) {
		// getNextStartedActivityForResult takes the intent off the queue, so each call consumes
		// one started picker.
		Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		click(picker.findViewById(R.id.listContacts), name);
		// idle runs the work the caller posts while handling the result, before the next
		// assertion.
		shadowOf(caller).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	/** The texts shown under the view, empty ones left out, joined by |. */
	static String shown(View view) {
		List<String> shown = texts(view);
		// removeAll with a singleton drops every empty text, not just the first one. An empty list
		// gives an empty string.
		shown.removeAll(Collections.singleton(""));
		return String.join("|", shown);
	}

	/** The list row that shows the text. */
	static View row(View list, String text) {
		View v = find(list, text);
		// Climbs from the matched text until the parent is the list itself, so the text must sit
		// somewhere under the list.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	static int starred(String name) {
		// Matches the display name exactly and returns the first row's STARRED value, 1 when
		// starred and 0 otherwise. The name must belong to an existing contact.
		Cursor c = resolver().query(Contacts.CONTENT_URI, new String[] { Contacts.STARRED }, Contacts.DISPLAY_NAME + " = ?", new String[] { name }, null);
		c.moveToFirst();
		int starred = c.getInt(0);
		c.close();
		return starred;
	}
}
