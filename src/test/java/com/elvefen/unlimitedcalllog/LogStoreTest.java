/*
 * Checks the app's own store of logs copied from the phone's call log and SMS provider. The tests
 * cover whether the store survives a process restart, whether a later copy adds only new logs,
 * whether a delete reaches both the store and the phone's call log, and whether the settings
 * rebuild restores logs from the phone. stored() reduces each log to a key so whole stores compare
 * as ordered lists, and a loadFromFile after a change proves that the chunk files hold what memory
 * holds.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.elvefen.unlimitedcalllog.action.AsyncAction;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.SettingsActivity;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.DBMonitor;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.stubs.SmsProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The copy of calls and SMS into the app's store (chunk files of 500 logs). */
public class LogStoreTest extends AppTestBase {
	/**
	 * T0 is 1000 minutes ago, so the 520 calls one minute apart and the two SMS at minutes 600 and
	 * 601 all lie in the past.
	 */
	private static final long T0 = System.currentTimeMillis() - 1000L * 60000L;

	/**
	 * With no projection or selection, the query counts every row at the uri, and the finally
	 * block closes the cursor even when getCount throws.
	 */
	private static int count(android.net.Uri uri) {
		Cursor c = resolver().query(uri, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** source/original id/number/date of each stored log, in store order. */
	private static List<String> stored() {
		List<String> keys = new ArrayList<String>();
		for (LogInfo log : LogManager.instance().getLogs()) {
			// The key is built from copied fields only, so lists taken before and after a restart
			// or a reload can be compared directly.
			keys.add(log.mSource + "/" + log.mOrigId + "/" + log.mNumber + "/" + log.mDate);
		}
		return keys;
	}

	/** 520 calls, oldest first, then two SMS: two chunk files. */
	private static void fillMany() {
		for (int i = 0; i < 520; i++) {
			// The numbers run from +15551001000 to +15551001519, so no two calls share a number
			// and date.
			call("+1555100" + (1000 + i), T0 + i * 60000L, Calls.INCOMING_TYPE, 30);
		}
		// The two SMS reuse the numbers of the first two calls, so source and original id are
		// needed to keep their keys apart.
		sms("+15551001000", T0 + 600 * 60000L);
		sms("+15551001001", T0 + 601 * 60000L);
	}

	/** The process dies: fresh singletons and an empty phone, the app's files and preferences kept. */
	private void restart() throws Exception {
		DBMonitor.instance().stopListening();
		setUpDevice();
	}

	@Test
	public void storeSurvivesRestart() throws Exception {
		fillMany();
		startApp();
		List<String> before = stored();
		assertEquals(522, before.size());
		// 522 logs do not fit in one chunk, so a second chunk file has to exist.
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("logchunk_2.dat").exists());

		restart();
		// The phone's call log is now empty, so the logs read after the restart can only come from
		// the app's files.
		assertEquals(0, count(Calls.CONTENT_URI));
		startApp();
		assertEquals(before, stored());
	}

	@Test
	public void secondCopyAddsOnlyNewLogs() throws Exception {
		fillSample();
		startApp();
		assertEquals(11, stored().size());

		long id = call("+15555550177", System.currentTimeMillis(), Calls.INCOMING_TYPE, 30);
		sms("+15555550177", System.currentTimeMillis());
		idle();
		// idle() lets the new call and SMS reach the store, taking it from 11 logs to 13.
		assertEquals(13, stored().size());

		// a change with nothing new adds nothing
		ContentValues v = new ContentValues();
		// Changing the duration of a call that was already copied triggers a change with no new
		// log in it.
		v.put(Calls.DURATION, 99);
		resolver().update(ContentUris.withAppendedId(Calls.CONTENT_URI, id), v, null, null);
		idle();
		List<String> now = stored();
		assertEquals(13, now.size());
		// The set has the same size as the list, so the second copy stored no log twice.
		assertEquals(13, new HashSet<String>(now).size());
		LogManager.instance().loadFromFile();
		assertEquals(now, stored());
	}

	@Test
	public void deleteRemovesFromStoreAndCallLog() throws Exception {
		fillMany();
		startApp();
		List<LogInfo> logs = new ArrayList<LogInfo>(LogManager.instance().getLogs());
		// first log of chunk 1, one of chunk 2, an SMS
		LogInfo[] gone = { logs.get(0), logs.get(510), logs.get(521) };
		HashSet<Integer> ids = new HashSet<Integer>();
		List<String> expected = stored();
		for (LogInfo log : gone) {
			ids.add(log.mId);
			// expected keeps store order with three keys removed, so the check also proves that
			// deleting leaves the remaining logs in order.
			expected.remove(log.mSource + "/" + log.mOrigId + "/" + log.mNumber + "/" + log.mDate);
		}

		AsyncAction.deleteLogs(ids);
		idle();
		assertEquals(expected, stored());
		// 520 calls less the two deleted leave 518 in the phone, while the phone still holds both
		// SMS, so the deleted SMS left only the store.
		assertEquals(518, count(Calls.CONTENT_URI));
		assertEquals(0, count(ContentUris.withAppendedId(Calls.CONTENT_URI, gone[0].mOrigId)));
		assertEquals(0, count(ContentUris.withAppendedId(Calls.CONTENT_URI, gone[1].mOrigId)));
		assertEquals(2, count(SmsProvider.CONTENT_URI));

		LogManager.instance().loadFromFile();
		assertEquals(expected, stored());
	}

	@Test
	public void settingsRebuildRestoresFromPhone() throws Exception {
		fillSample();
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		List<String> all = stored();
		HashSet<Integer> smsIds = new HashSet<Integer>();
		for (LogInfo log : LogManager.instance().getLogs()) {
			if (log.mSource == LogInfo.LogSource.SMS) {
				smsIds.add(log.mId);
			}
		}
		// Deleting the 3 SMS takes the store from 11 logs to 8, but the SMS stay in the phone's
		// provider.
		AsyncAction.deleteLogs(smsIds);
		idle();
		assertEquals(8, stored().size());

		main.onMenuItemClick(PopupMenuView.MenuItemId.SETTINGS, null);
		SettingsActivity activity = startedActivity(SettingsActivity.class).get();
		// Tag 1 is the settings item this test taps. Afterwards the store holds all 11 logs again,
		// including the 3 SMS that were still in the phone; they are compared as a set because the
		// rebuilt order is not asserted.
		click(activity.findViewById(R.id.settingsContainer).findViewWithTag(1));

		List<String> rebuilt = stored();
		assertEquals(new HashSet<String>(all), new HashSet<String>(rebuilt));
		assertEquals(11, rebuilt.size());
		LogManager.instance().loadFromFile();
		assertEquals(rebuilt, stored());
	}
}
