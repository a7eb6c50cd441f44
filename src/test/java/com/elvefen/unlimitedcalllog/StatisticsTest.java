/*
 * Checks the statistics screen, opened from the main menu, against call and message totals from
 * the sample and from calls the test adds, for the whole log and under a date filter. Texts are
 * read in screen order and compared by position with after, which returns the n texts that follow
 * a heading.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog.Calls;
import android.text.format.DateFormat;
import android.view.View;

import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.activity.StatisticsActivity;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Statistics screen for the whole log, opened from the main menu. */
public class StatisticsTest extends AppTestBase {

	private static StatisticsActivity openStatistics() throws Exception {
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		menu(main, text(R.string.title_statistics));
		return startedActivity(StatisticsActivity.class).get();
	}

	/** The n texts that follow the given one on screen. */
	private static List<String> after(List<String> shown, String text, int n) {
		// Only the first occurrence counts. A missing text makes indexOf return -1, so the sublist
		// starts at the very first text and the assertion fails on content. Fewer than n texts
		// after the heading throws instead.
		int i = shown.indexOf(text);
		return shown.subList(i + 1, i + 1 + n);
	}

	@Test
	public void showsCallsMessagesAndLongestCalls() throws Exception {
		fillSample();
		List<String> shown = texts(screen(openStatistics()));
		// Each type shows a count and a total duration. The TOTAL row adds them up: 2 + 3 + 2 + 1
		// = 8 calls, and 03:51 + 16:18 = 20:09.
		assertEquals(Arrays.asList("Incoming", "2 calls", "03:51", "Outgoing", "3 calls", "16:18", "Missed", "2 calls",
				"00:00", "Rejected", "1 calls", "00:00", "TOTAL", "8 calls", "20:09"), after(shown, "VOICE CALLS", 15));
		assertEquals(Arrays.asList("Incoming", "2 messages", "Outgoing", "1 messages", "TOTAL", "3 messages"),
				after(shown, "TEXT MESSAGES", 6));
		assertEquals(Arrays.asList("Anna Berg"), after(shown, text(R.string.callstaticstics_longestincoming), 1));
		// The third text after each longest-call heading is that call's duration.
		assertEquals("03:04", after(shown, text(R.string.callstaticstics_longestincoming), 3).get(2));
		assertEquals("10:11", after(shown, text(R.string.callstaticstics_longestoutgoing), 3).get(2));
	}

	@Test
	public void dateFilterCountsOnlyItsDaysAndShowsItsLine() throws Exception {
		// Day 1 is set before stepping back a month, so the result is always day 10 of the
		// previous month, whatever today's date is.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 10);
		call("+15555550177", lastMonth.getTimeInMillis(), Calls.INCOMING_TYPE, 3700);
		call("+15555550177", System.currentTimeMillis(), Calls.INCOMING_TYPE, 10);
		StatisticsActivity statistics = openStatistics();
		// Unfiltered, both calls count: 3700 s + 10 s = 3710 s, shown as 1:01:50.
		assertEquals(Arrays.asList("2 calls", "1:01:50"), after(texts(screen(statistics)), "Incoming", 2));
		click(statistics.findViewById(R.id.actionBar).findViewWithTag(ActionBarCustom.ItemBarId.FILTER));
		click(dialog(), text(R.string.layout_filter_lastmonth));
		click(dialog().findViewById(R.id.dialogButtons), text(R.string.filter_title));
		List<String> shown = texts(screen(statistics));
		// end becomes the last day of that month and lastMonth its first, which is the range the
		// filter line must show.
		Calendar end = (Calendar) lastMonth.clone();
		lastMonth.set(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		java.text.DateFormat format = DateFormat.getDateFormat(RuntimeEnvironment.getApplication());
		assertEquals(text(R.string.filter_title) + ": " + format.format(lastMonth.getTime()) + " -> " + format.format(end.getTime()),
				shown.get(1));
		// Only last month's 3700 s call remains: 1 hour, 1 minute and 40 seconds.
		assertEquals(Arrays.asList("1 calls", "1:01:40"), after(shown, "Incoming", 2));

		// between the month's start and a picked end day: that whole day counts
		click(statistics.findViewById(R.id.actionBar).findViewWithTag(ActionBarCustom.ItemBarId.FILTER));
		View filter = dialog();
		click(filter, text(R.string.layout_filter_between));
		Calendar today = Calendar.getInstance();
		pickDate(filter, R.id.filterDateEndSelect, today.getTimeInMillis());
		click(filter.findViewById(R.id.dialogButtons), text(R.string.filter_title));
		shown = texts(screen(statistics));
		assertTrue(shown.get(1).endsWith(" -> " + format.format(today.getTime())));
		// These are the same totals as unfiltered, so the range now covers both last month's call
		// and today's.
		assertEquals(Arrays.asList("2 calls", "1:01:50"), after(shown, "Incoming", 2));
	}
}
