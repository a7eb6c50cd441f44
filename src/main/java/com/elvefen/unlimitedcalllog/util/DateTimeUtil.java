/*
 * Formats dates, times and durations for display and export. initialize reads the date format
 * preference and the current day into volatile statics. getDateFormat then compares each date's
 * day key with today's and yesterday's to choose a relative name, or else uses the chosen pattern.
 * The day keys go stale after midnight until updateCurrentDay runs again. Every calendar here is
 * the default one, so keys and day boundaries follow the device's time zone.
 */
package com.elvefen.unlimitedcalllog.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts of the app. Formatters are made per call, so every method is thread-safe.
 */
public final class DateTimeUtil {
	/**
	 * Date format chosen in the settings ("pref.view.dateformat"), 0 = system default.
	 */
	private static volatile int sDateFormatId = DateFormatPref.DEFAULT;
	/**
	 * Day keys of today and yesterday, and the start of today, for relative day names.
	 */
	private static volatile int sTodayKey = 0;
	private static volatile int sYesterdayKey = 0;
	private static volatile long sTodayStart = 0;

	public static final class DateFormatPref {
		private static final int DEFAULT = 0;

		/**
		 * Indexed by date format id, with labels in NAMES in the same order. Index 0 is null, and
		 * getFormat turns it into the system's short date format.
		 */
		private static final String[] PATTERNS = { null, "MM/dd/yyyy", "dd/MM/yyyy", "MM/dd", "dd/MM",
				"MM-dd-yyyy", "dd-MM-yyyy", "MM-dd", "dd-MM" };

		private static final int[] NAMES = { R.string.setting_dateformat_default,
				R.string.dateformat_mmddyyyy_backspace, R.string.dateformat_ddmmyyyy_backspace,
				R.string.dateformat_mmdd_backspace, R.string.dateformat_ddmm_backspace,
				R.string.dateformat_mmddyyyy_minus, R.string.dateformat_ddmmyyyy_minus,
				R.string.dateformat_mmdd_minus, R.string.dateformat_ddmm_minus };

		/**
		 * @return the label of a date format id; unknown ids give the system default's label
		 */
		public static String getDateFormatString(int dateFormatId) {
			return AppContext.getResString(NAMES[isValid(dateFormatId) ? dateFormatId : DEFAULT]);
		}

		private static boolean isValid(int dateFormatId) {
			return dateFormatId >= 0 && dateFormatId < PATTERNS.length;
		}

		private static java.text.DateFormat getFormat(int dateFormatId) {
			// A new formatter is made on each call because SimpleDateFormat keeps mutable state.
			// An unknown id, such as one stored by a longer list, also gets the system format.
			if (isValid(dateFormatId) && PATTERNS[dateFormatId] != null) {
				return new SimpleDateFormat(PATTERNS[dateFormatId], Locale.getDefault());
			}
			return DateFormat.getDateFormat(AppContext.getAppContext());
		}
	}

	/**
	 * Reads the date format preference and refreshes the current day.
	 */
	public static final void initialize() {
		// Must run before the formatting calls. Otherwise the id stays at the default and the day
		// keys stay 0, which no real date matches, so nothing is named today or yesterday.
		sDateFormatId = AppPrefereces.getIntPref(AppPrefereces.PrefKey.DATEFORMAT, DateFormatPref.DEFAULT);
		updateCurrentDay();
	}

	/**
	 * Refreshes "today" and "yesterday" used by the relative day names.
	 */
	public static final void updateCurrentDay() {
		long todayStart = getStartDay(System.currentTimeMillis());
		sTodayStart = todayStart;
		sTodayKey = getDateKey(todayStart);
		// todayStart - 1 is 23:59:59.999 of the previous day, so the key stays right across month
		// and year ends. For example, on the first of a month it gives the last day of the
		// previous month.
		sYesterdayKey = getDateKey(todayStart - 1);
	}

	/**
	 * @return the local day of a date as yyyy*10000 + MM*100 + dd
	 */
	public static final int getDateKey(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		// MONTH is 0-based, hence the +1. For example, the 5th of the third month of year Y gives
		// Y*10000 + 305, so keys sort in date order.
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Date text with relative day names (today, yesterday).
	 */
	public static final String getDateFormat(long date) {
		return getDateFormat(date, true);
	}

	/**
	 * @param relative true to name today and yesterday instead of giving the date
	 */
	public static final String getDateFormat(long date, boolean relative) {
		if (relative) {
			int dateKey = getDateKey(date);
			// Only these two days get relative names. Any other date, tomorrow included, uses the
			// chosen pattern.
			if (dateKey == sTodayKey || dateKey == sYesterdayKey) {
				// "Today" / "Yesterday" in the device language
				return DateUtils.getRelativeTimeSpanString(date, sTodayStart, DateUtils.DAY_IN_MILLIS).toString();
			}
		}
		return DateFormatPref.getFormat(sDateFormatId).format(new Date(date));
	}

	/**
	 * Date in the chosen format followed by the time in the system's 12/24 hour form.
	 */
	public static final String getDateTimeFormat(long date) {
		Date value = new Date(date);
		return DateFormatPref.getFormat(sDateFormatId).format(value) + " "
				+ DateFormat.getTimeFormat(AppContext.getAppContext()).format(value);
	}

	/**
	 * Time from now, e.g. "5 minutes ago", in the device language.
	 */
	public static final String getRelativeTimeFormat(long date) {
		return DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * @param seconds duration in seconds
	 * @return "MM:SS", or "H:MM:SS" from one hour on
	 */
	public static final String getDuration(int seconds) {
		// Negative values are clamped to 0 and shown as 00:00. For example, 3725 seconds gives
		// 1:02:05.
		return DateUtils.formatElapsedTime(Math.max(seconds, 0));
	}

	/**
	 * @param month0 month, 0-based
	 * @return local 00:00:00.000 of that day
	 */
	public static final long getStartDay(int year, int month0, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time, so only the fields set below count. A month0 of 0 is the
		// first month.
		calendar.clear();
		calendar.set(year, month0, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return local 00:00:00.000 of the date's day
	 */
	public static final long getStartDay(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return local 23:59:59.999 of the date's day
	 */
	public static final long getEndDay(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return locale-independent local date and time with its UTC offset, e.g. 2014-03-01T18:05:09+0100
	 */
	public static final String getXMLDate(long date) {
		// Locale.US keeps the digits and the pattern the same whatever the device language. Z
		// gives the offset without a colon.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(date));
	}
}
