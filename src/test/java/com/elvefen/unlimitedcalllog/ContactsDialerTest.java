package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.ContactSelectActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15-19: favourites, contacts, contact picker, dialer, speed dial. */
public class ContactsDialerTest extends AppTestBase {

	@Test
	public void favouritesTab() throws Exception {
		fillSample();
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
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
		ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
		View list = picker.findViewById(R.id.listContacts);
		assertEquals("Ben Carter|Clara Diaz|David Evans", shown(list));
		click(find(list, "David Evans"));
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertEquals(1, starred("David Evans"));
		assertEquals("FAVORITES|Anna Berg|David Evans|FREQUENT|Ben Carter|Clara Diaz", shown(tab));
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
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
