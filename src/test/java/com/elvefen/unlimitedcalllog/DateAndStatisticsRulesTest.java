/*
 * Checks DateTimeUtil's date text for each format id, its duration text and its day bounds. It
 * also checks the totals ContactDetailsInfo computes for one contact and for a date range over the
 * whole log. Formats are switched by writing the format preference and then calling
 * DateTimeUtil.initialize before formatting. The statistics test fills the sample data and starts
 * the app before refreshing.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.elvefen.unlimitedcalllog.data.ContactDetailsInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** The rules under the dates and statistics on screen. */
public class DateAndStatisticsRulesTest extends AppTestBase {

	@Test
	public void datesFollowTheChosenFormatId() {
		// Month 3 and day 5 differ, so each pattern's field order shows. The date lies far from
		// today, so no Today or Yesterday naming applies.
		long date = new GregorianCalendar(2014, Calendar.MARCH, 5, 18, 7).getTimeInMillis();
		// Index 0 follows the system date format; indices 1 to 8 are fixed patterns, with or
		// without a year, separated by slashes or dashes.
		String[] expected = { DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(date),
				"03/05/2014", "05/03/2014", "03/05", "05/03", "03-05-2014", "05-03-2014", "03-05", "05-03" };
		int[] labels = { R.string.setting_dateformat_default, R.string.dateformat_mmddyyyy_backspace,
				R.string.dateformat_ddmmyyyy_backspace, R.string.dateformat_mmdd_backspace, R.string.dateformat_ddmm_backspace,
				R.string.dateformat_mmddyyyy_minus, R.string.dateformat_ddmmyyyy_minus, R.string.dateformat_mmdd_minus,
				R.string.dateformat_ddmm_minus };
		String time = " " + DateFormat.getTimeFormat(RuntimeEnvironment.getApplication()).format(date);
		for (int id = 0; id < expected.length; ++id) {
			// Each round writes the id under its raw preference key, then calls initialize, and
			// only then formats.
			AppPrefereces.setIntPref("pref.view.dateformat", id);
			DateTimeUtil.initialize();
			assertEquals(expected[id], DateTimeUtil.getDateFormat(date, false));
			assertEquals(expected[id], DateTimeUtil.getDateFormat(date));
			// The date-time text is the date text, a space, and then the system time format.
			assertEquals(expected[id] + time, DateTimeUtil.getDateTimeFormat(date));
			assertEquals(text(labels[id]), DateTimeUtil.DateFormatPref.getDateFormatString(id));
		}
		// today and yesterday by name, only where asked for
		long today = DateTimeUtil.getStartDay(System.currentTimeMillis());
		assertEquals("Today", DateTimeUtil.getDateFormat(today));
		// One millisecond before today's start already counts as yesterday.
		assertEquals("Yesterday", DateTimeUtil.getDateFormat(today - 1));
		// Yesterday's start minus one millisecond falls on the day before yesterday, which gets no
		// name and shows as a date.
		long dayBefore = DateTimeUtil.getStartDay(today - 1) - 1;
		assertEquals(new SimpleDateFormat("dd-MM", Locale.getDefault()).format(dayBefore), DateTimeUtil.getDateFormat(dayBefore));
		// Passing false turns the naming off, so today also shows as a date.
		assertEquals(new SimpleDateFormat("dd-MM", Locale.getDefault()).format(today), DateTimeUtil.getDateFormat(today, false));
	}

	@Test
	public void durationsAndDayBounds() {
		// Under an hour the text is minutes and seconds, two digits each. From 3600 seconds an
		// unpadded hour field is added: 90061 = 25 × 3600 + 60 + 1 gives 25:01:01, so hours do not
		// wrap at 24.
		assertEquals("00:00", DateTimeUtil.getDuration(0));
		assertEquals("59:59", DateTimeUtil.getDuration(3599));
		assertEquals("1:00:00", DateTimeUtil.getDuration(3600));
		assertEquals("25:01:01", DateTimeUtil.getDuration(90061));

		// The day's start equals local midnight of that date, and a time 18 hours later maps to
		// the same start.
		long start = DateTimeUtil.getStartDay(2014, Calendar.MARCH, 5);
		assertEquals(new GregorianCalendar(2014, Calendar.MARCH, 5).getTimeInMillis(), start);
		assertEquals(start, DateTimeUtil.getStartDay(start + 18 * DateUtils.HOUR_IN_MILLIS));
		// The day's end is one millisecond before the next midnight. So start and end both give
		// the key 20140305, and end + 1 gives 20140306.
		long end = DateTimeUtil.getEndDay(start + 18 * DateUtils.HOUR_IN_MILLIS);
		assertEquals(new GregorianCalendar(2014, Calendar.MARCH, 6).getTimeInMillis() - 1, end);
		assertEquals(20140305, DateTimeUtil.getDateKey(start));
		assertEquals(20140305, DateTimeUtil.getDateKey(end));
		assertEquals(20140306, DateTimeUtil.getDateKey(end + 1));
	}

	@Test
	public void statisticsTotalsOfAContactAndOfADateRange() throws Exception {
		fillSample();
		startApp();
		// Anna through her second number: her calls and messages on both numbers
		ContactDetailsInfo anna = new ContactDetailsInfo();
		// Opened through the contact's second number, the details still gather the logs of both
		// numbers: 5 logs in all, made up of 3 calls totalling 184 + 611 seconds and 2 messages.
		anna.setData("+15555550102");
		anna.refresh();
		ContactDetailsInfo.Statistics s = anna.getStatistics();
		assertEquals("Anna Berg", anna.getContactName());
		assertEquals(5, anna.getCallLogsSize());
		assertEquals(3, s.mNumberPhones);
		assertEquals(184 + 611, s.mDurationPhones);
		assertEquals(1, s.mNumberPhonesRejected);
		assertEquals(0, s.mNumberPhonesMissed);
		assertEquals(2, s.mNumberMessages);
		assertEquals(611, s.mLongerOutgoingDurationTime);
		// totals of the whole log, for the shares
		assertEquals(4, s.mTotalIncoming);
		assertEquals(4, s.mTotalOutgoing);
		assertEquals(2, s.mTotalMissed);
		assertEquals(1, s.mTotalRejected);

		// a number of no contact, and date bounds that hold only the log on the bound
		ContactDetailsInfo unknown = new ContactDetailsInfo();
		unknown.setData("+15555550199");
		unknown.refresh();
		LogInfo missed = unknown.getCallLogs().get(0);
		// A number with no contact uses the number itself as its name.
		assertEquals("+15555550199", unknown.getContactName());
		assertEquals(1, unknown.getStatistics().mNumberPhonesMissed);
		ContactDetailsInfo all = new ContactDetailsInfo();
		// With false, the statistics cover every number. Equal start and end dates taken from the
		// missed log select exactly that one log, so the bounds include a log lying on them.
		all.setStatisticsForContact(false);
		all.setStatisticsDate(missed.mDate, missed.mDate);
		all.refresh();
		assertEquals(1, all.getCallLogsSize());
		assertEquals(1, all.getStatistics().mNumberPhones);
	}
}
