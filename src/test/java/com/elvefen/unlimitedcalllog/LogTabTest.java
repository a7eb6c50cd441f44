/*
 * Drives MainActivity's log tab the way a user would: action bar items found by tag, popup menus,
 * dialogs, list rows and swipes. Results are read back from the rows on screen, the latest toast,
 * started intents, the clipboard, exported files and the phone's providers. start fills the sample
 * device at noon of today unless a test inserts its own calls first, and rows() flattens the
 * expanded list into header and log strings, with logs() keeping only the log rows. Within a test
 * each step builds on the grouping, filter or checks the step before it left.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.ContactDetailsActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.stubs.SmsProvider;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * The log tab of MainActivity, driven through its bars, menus, dialogs and rows.
 * The sample device is loaded with noon of today as its "now", so its logs fall on fixed days:
 * today 5 (3 of them Anna Berg's), yesterday 2, then 2, 1 and 1.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class LogTabTest extends AppTestBase {
	/**
	 * Anna Berg's number in the sample; it is the target the row actions and searches are expected
	 * to reach.
	 */
	private static final String ANNA = "+15555550101";
	private MainActivity mActivity;
	private ExpandableListView mList;

	/**
	 * Noon keeps the sample's offsets from crossing midnight, so the day groups stay fixed; with
	 * sample false the phone holds only what the caller inserted beforehand.
	 */
	private void start(boolean sample) throws Exception {
		if (sample) {
			Calendar noon = Calendar.getInstance();
			noon.set(Calendar.HOUR_OF_DAY, 12);
			fillSample(noon.getTimeInMillis());
		}
		mActivity = AppTestBase.<MainActivity>startApp().get();
		mList = (ExpandableListView) mActivity.findViewById(R.id.groupListViewLog);
	}

	/** The rows on screen: "title (count)" for a group, the name (or the number) for a log. */
	private List<String> rows() {
		// idle() first so that pending list updates are laid out before the rows are read.
		idle();
		List<String> rows = new ArrayList<String>();
		// Only the rows the ExpandableListView has laid out are read, so full-list counts depend
		// on the tall screen set by @Config.
		for (int i = 0; i < mList.getChildCount(); i++) {
			View row = mList.getChildAt(i);
			// Only a group header has a groupTitle view; every other row is a log.
			if (row.findViewById(R.id.groupTitle) != null) {
				rows.add(text(row, R.id.groupTitle) + " " + text(row, R.id.groupCount));
			} else {
				// A log row hides contactName when the log has no contact, and its number then
				// shows in contactSubname, as with "+15555550199".
				boolean named = row.findViewById(R.id.contactName).getVisibility() == View.VISIBLE;
				rows.add(text(row, named ? R.id.contactName : R.id.contactSubname));
			}
		}
		return rows;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The last shown text view under root whose text starts with the given text. */
	private static TextView findLastStartingWith(View root, String text) {
		if (root instanceof ViewGroup) {
			// Children are walked from last to first and depth first, so the last matching text
			// view in drawing order is returned.
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				TextView found = findLastStartingWith(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// isShown skips hidden views, and an empty text matches any shown text view.
		return root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)
				? (TextView) root : null;
	}

	/** Taps the item that shows a text that starts with the given one. */
	private static void tap(View root, String text) {
		View view = findLastStartingWith(root, text);
		// A missing text fails here with that text in the message, instead of failing with a null
		// click.
		assertTrue("no " + text, view != null);
		click(view);
	}

	private void bar(int barId, int itemId) {
		// Bar items are found by tag: on the log bar 10 opens search, 11 starts edit mode, 12
		// opens the filter dialog and 13 opens the View menu, and 14 on the edit bar asks to
		// delete.
		click(mActivity.findViewById(barId).findViewWithTag(itemId));
	}

	/** The View menu of the log bar. */
	private void view(String item) {
		bar(R.id.actionBarLog, 13);
		tap(popup(), item);
	}

	/** The first moment of a day of this month (0) or of a month before. */
	private static long dayStart(int monthsBack, int day) {
		Calendar date = Calendar.getInstance();
		// Day 1 comes before the month step so that going back a month never starts from a day the
		// target month lacks; the day is set afterwards, so dayStart(1, 21) is midnight of the
		// 21st of last month.
		date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1, 0, 0, 0);
		// set() with fields leaves the milliseconds as they were, so they are cleared separately.
		date.set(Calendar.MILLISECOND, 0);
		date.add(Calendar.MONTH, -monthsBack);
		date.set(Calendar.DAY_OF_MONTH, day);
		return date.getTimeInMillis();
	}

	/** The text of the edit bar. */
	private String selected() {
		// An empty prefix matches the last shown text view of the edit bar, which is its "N
		// selected" label.
		return findLastStartingWith(mActivity.findViewById(R.id.actionBarEdit), "").getText().toString();
	}

	private String checkState(int row) {
		int[] state = mList.getChildAt(row).findViewById(R.id.groupCheck).getDrawableState();
		List<Integer> list = new ArrayList<Integer>();
		for (int s : state) {
			list.add(s);
		}
		// A fully checked group's drawable state has state_checked and a partly checked one has
		// the app's state_mixed; a state with neither is reported as unchecked.
		return list.contains(android.R.attr.state_checked) ? "checked" : list.contains(R.attr.state_mixed) ? "mixed" : "unchecked";
	}

	private static List<String> numbers(Uri uri, String column) {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = resolver().query(uri, new String[] { column }, null, null, null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	// ---- browse, group by, sort by, expand and collapse

	@Test
	public void logIsGroupedSortedExpandedAndCollapsedFromTheViewMenu() throws Exception {
		start(true);
		List<String> rows = rows();
		assertEquals(Arrays.asList("TODAY (5)", "Anna Berg", "Anna Berg", "Anna Berg", "Ben Carter", "+15555550199",
				"YESTERDAY (2)", "Clara Diaz", "Anna Berg"), rows.subList(0, 9));
		// Rows 9, 12 and 14 are the headers of the three older days with 2, 1 and 1 logs; 5
		// headers and 11 logs make 16 rows.
		assertTrue(rows.get(9).endsWith(" (2)") && rows.get(12).endsWith(" (1)") && rows.get(14).endsWith(" (1)"));
		assertEquals(16, rows.size());
		View row = mList.getChildAt(1);
		assertTrue(((ImageView) row.findViewById(R.id.callDirection)).getDrawable() != null
				&& ((ImageView) row.findViewById(R.id.callType)).getDrawable() != null);

		view("Group by");
		tap(dialog(), "Contact");
		// Under a contact header a log row shows its number instead of the name, and Anna's group
		// also holds a second number; 6 headers and 11 logs make 17 rows.
		assertEquals(Arrays.asList("Anna Berg (5)", ANNA, ANNA, ANNA, "+15555550102", ANNA, "Ben Carter (2)"), rows().subList(0, 7));
		assertEquals(17, rows().size());

		view("Group by");
		tap(dialog(), "Direction");
		rows = rows();
		// The headers sit at rows 0, 5, 10 and 13 because the groups hold 4, 4, 2 and 1 logs.
		assertEquals(Arrays.asList("Incoming (4)", "Outgoing (4)", "Missed (2)", "Rejected (1)"),
				Arrays.asList(rows.get(0), rows.get(5), rows.get(10), rows.get(13)));
		// each direction group shows its own icon, and its rows the same one
		Object missed = ((ImageView) mList.getChildAt(10).findViewById(R.id.groupImage)).getDrawable();
		// assertSame requires the very same drawable object, not just an equal picture.
		assertSame(missed, ((ImageView) mList.getChildAt(11).findViewById(R.id.callDirection)).getDrawable());
		assertNotSame(missed, ((ImageView) mList.getChildAt(0).findViewById(R.id.groupImage)).getDrawable());

		view("Group by");
		tap(dialog(), "None");
		view("Sort by");
		tap(dialog(), "Duration");
		tap(dialog(), "Descending");
		// With no grouping, one header holds all 11 logs, sorted by longest duration first; the
		// first log lasts 10:11.
		assertEquals(Arrays.asList("All logs (11)", "Anna Berg", "Clara Diaz", "Anna Berg", "Ben Carter", "David Evans"),
				rows().subList(0, 6));
		assertEquals("10:11", text(mList.getChildAt(1), R.id.callDuration));

		// Collapse leaves only the header, and expanding again gives the header plus 11 logs.
		view("Collapse all");
		assertEquals(Arrays.asList("All logs (11)"), rows());
		view("Expand all");
		assertEquals(12, rows().size());
	}

	// ---- search by name or number, with highlight

	@Test
	public void searchFindsNameOrNumberAndHighlightsIt() throws Exception {
		start(true);
		bar(R.id.actionBarLog, 10);
		TextView search = (TextView) mActivity.findViewById(R.id.actionBarItemSearch);
		// The search field takes the place of the log bar while search is open.
		assertTrue(search.isShown() && !mActivity.findViewById(R.id.actionBarLog).isShown());

		type(mActivity, "aNN");
		assertEquals(Arrays.asList("TODAY (3)", "Anna Berg", "Anna Berg", "Anna Berg", "YESTERDAY (1)", "Anna Berg"),
				rows().subList(0, 6));
		assertEquals(8, rows().size());
		Spanned name = (Spanned) ((TextView) mList.getChildAt(1).findViewById(R.id.contactName)).getText();
		// The highlight spans characters 0 to 3 of "Anna Berg", which are the matched "Ann".
		ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(0, name.getSpanStart(span));
		assertEquals(3, name.getSpanEnd(span));

		type(mActivity, "0104");
		assertEquals(Arrays.asList("YESTERDAY (1)", "Clara Diaz"), rows());
		Spanned number = (Spanned) ((TextView) mList.getChildAt(1).findViewById(R.id.contactSubname)).getText();
		// A match on the number highlights the subname from index 8, where the matched digits
		// begin in the number text.
		assertEquals(8, number.getSpanStart(number.getSpans(0, number.length(), ForegroundColorSpan.class)[0]));

		// Back closes search, brings back all 16 rows and shows the log bar again.
		mActivity.onBackPressed();
		assertEquals(16, rows().size());
		assertTrue(mActivity.findViewById(R.id.actionBarLog).isShown());
	}

	// ---- filter by date, direction and type; the filter icon; clear

	@Test
	public void filterShowsMatchingLogsAndTintsItsIconUntilCleared() throws Exception {
		start(true);
		// This is the filter item's text view; its text color shows whether a filter is active.
		TextView icon = (TextView) mActivity.findViewById(R.id.actionBarLog).findViewWithTag(12).findViewById(R.id.actionBarItemText);
		int plain = icon.getCurrentTextColor();

		bar(R.id.actionBarLog, 12);
		tap(dialog(), "Missed");
		tap(dialog(), "Filter");
		List<String> rows = rows();
		assertEquals(Arrays.asList("TODAY (1)", "+15555550199", "Ben Carter"), Arrays.asList(rows.get(0), rows.get(1), rows.get(3)));
		// Only the 2 missed logs pass, in two day groups: today's unnamed number and Ben Carter.
		assertEquals(4, rows.size());
		assertEquals(ThemeUtils.instance().getColorAttribute(mActivity, R.attr.color_main), icon.getCurrentTextColor());

		// between two days ago and today, messages only: the end day counts to its last moment
		bar(R.id.actionBarLog, 12);
		View filter = dialog();
		// The Missed direction left from the previous filter is removed so that only the type and
		// the dates apply.
		filter.findViewById(R.id.filterDirectionRemove).performClick();
		tap(filter, "Messages");
		tap(filter, "Between");
		long now = System.currentTimeMillis();
		pickDate(filter, R.id.filterDateStartSelect, now - 2 * DateUtils.DAY_IN_MILLIS);
		pickDate(filter, R.id.filterDateEndSelect, now);
		tap(filter, "Filter");
		rows = rows();
		assertEquals(Arrays.asList("TODAY (2)", "Anna Berg", "Anna Berg"), rows.subList(0, 3));
		// Two days ago through today holds 2 of Anna's logs today and one log on another day from
		// a number with no contact.
		assertTrue(rows.get(3).endsWith(" (1)") && rows.get(4).equals("+15555550198") && rows.size() == 5);

		bar(R.id.actionBarLog, 12);
		tap(dialog(), "Clear");
		assertEquals(16, rows().size());
		// Clearing the filter returns all 16 rows and the plain icon color.
		assertEquals(plain, icon.getCurrentTextColor());
	}

	private TreeSet<String> logs() {
		TreeSet<String> logs = new TreeSet<String>();
		for (String row : rows()) {
			// Header rows end with ")", as in "TODAY (5)", and the call numbers used here never
			// do.
			if (!row.endsWith(")")) {
				logs.add(row);
			}
		}
		return logs;
	}

	@Test
	public void dateFilterBoundsTakeWholeDays() throws Exception {
		// Each call's number text names where it sits, one millisecond either side of a day or
		// month boundary, so any bound that is off by one instant shows up; the TreeSet in logs()
		// orders them by their leading digit.
		call("1 this month first", dayStart(0, 1), Calls.INCOMING_TYPE, 0);
		call("2 last month last", dayStart(0, 1) - 1, Calls.INCOMING_TYPE, 0);
		call("3 last month first", dayStart(1, 1), Calls.INCOMING_TYPE, 0);
		call("4 before last month", dayStart(1, 1) - 1, Calls.INCOMING_TYPE, 0);
		call("5 10th first", dayStart(1, 10), Calls.INCOMING_TYPE, 0);
		call("6 9th last", dayStart(1, 10) - 1, Calls.INCOMING_TYPE, 0);
		call("7 20th last", dayStart(1, 21) - 1, Calls.INCOMING_TYPE, 0);
		call("8 21st first", dayStart(1, 21), Calls.INCOMING_TYPE, 0);
		start(false);

		bar(R.id.actionBarLog, 12);
		tap(dialog(), "This month");
		tap(dialog(), "Filter");
		assertEquals("[1 this month first]", logs().toString());

		bar(R.id.actionBarLog, 12);
		tap(dialog(), "Last month");
		tap(dialog(), "Filter");
		// Last month takes both its first and its last moment but nothing from the month before
		// it, so only call 1 (this month) and call 4 (before last month) are missing.
		assertEquals("[2 last month last, 3 last month first, 5 10th first, 6 9th last, 7 20th last, 8 21st first]",
				logs().toString());

		bar(R.id.actionBarLog, 12);
		View filter = dialog();
		tap(filter, "Between");
		pickDate(filter, R.id.filterDateStartSelect, dayStart(1, 10));
		pickDate(filter, R.id.filterDateEndSelect, dayStart(1, 20));
		tap(filter, "Filter");
		// The start day counts from its midnight and the end day up to its last moment, so the
		// 9th's last instant and the 21st's first instant fall outside.
		assertEquals("[5 10th first, 7 20th last]", logs().toString());

		// a start picked after the end moves to the end's day, and the user is told
		bar(R.id.actionBarLog, 12);
		filter = dialog();
		pickDate(filter, R.id.filterDateStartSelect, dayStart(1, 25));
		assertEquals(mActivity.getString(R.string.errmessage_startenddate), ShadowToast.getTextOfLatestToast());
		tap(filter, "Filter");
		// The range becomes the 20th alone, which keeps the call at its last moment and drops the
		// 10th's call.
		assertEquals("[7 20th last]", logs().toString());
	}

	// ---- edit mode, select, delete

	@Test
	public void editModeSelectsAndDeletesCheckedLogsAfterConfirmation() throws Exception {
		start(true);
		// Tag 11 switches the log bar to the edit bar, which starts with nothing selected.
		bar(R.id.actionBarLog, 11);
		assertEquals("0 selected", selected());
		bar(R.id.actionBarEdit, ActionBarCustom.ItemBarId.MENU);
		tap(popup(), "Select all");
		assertEquals("11 selected", selected());
		bar(R.id.actionBarEdit, ActionBarCustom.ItemBarId.MENU);
		tap(popup(), "Select by criteria");
		tap(dialog(), "Missed");
		tap(dialog(), "Select");
		// Selecting by criteria replaces the earlier select-all with the 2 missed logs.
		assertEquals("2 selected", selected());
		bar(R.id.actionBarEdit, ActionBarCustom.ItemBarId.MENU);
		tap(popup(), "Select none");
		assertEquals("0 selected", selected());

		// Checking today's header selects all 5 of its logs.
		click(mList.getChildAt(0).findViewById(R.id.groupCheck));
		assertEquals("5 selected", selected());
		bar(R.id.actionBarEdit, 14);
		tap(dialog(), "No");
		// Answering No deletes nothing, and all 16 rows remain.
		assertEquals(16, rows().size());
		bar(R.id.actionBarEdit, 14);
		assertTrue(findLastStartingWith(dialog(), "Delete 5 selected logs?") != null);
		tap(dialog(), "OK");

		assertEquals("YESTERDAY (2)", rows().get(0));
		assertEquals(10, rows().size());
		// A separate LogManager reads the chunk files, which proves the 6 remaining logs were
		// saved to disk and not just dropped from memory.
		LogManager store = new LogManager();
		store.loadFromFile();
		assertEquals(6, store.getLogs().size());
		// today's three calls leave the phone's call log; its messages stay in the phone
		assertEquals("[+15555550101, +15555550102, +15555550103, +15555550104, +15555550105]",
				new TreeSet<String>(numbers(Calls.CONTENT_URI, Calls.NUMBER)).toString());
		assertEquals(5, numbers(Calls.CONTENT_URI, Calls.NUMBER).size());
		assertEquals(3, numbers(SmsProvider.CONTENT_URI, "address").size());
	}

	@Test
	public void groupCheckShowsItsRowsState() throws Exception {
		start(true);
		bar(R.id.actionBarLog, 11);
		// Checking one of today's logs makes its group check mixed.
		click(mList.getChildAt(1).findViewById(R.id.callCheck));
		assertEquals("mixed", checkState(0));
		assertEquals("1 selected", selected());
		click(mList.getChildAt(0).findViewById(R.id.groupCheck));
		assertEquals("checked", checkState(0));
		// Row 5 is the last of today's five logs, and the group check marked it too.
		assertTrue(((android.widget.Checkable) mList.getChildAt(5).findViewById(R.id.callCheck)).isChecked());
		// Unchecking one row of the full group makes it mixed again, with 4 selected.
		click(mList.getChildAt(2).findViewById(R.id.callCheck));
		assertEquals("mixed", checkState(0));
		assertEquals("4 selected", selected());
		// From mixed, a group toggle checks all five, and a second toggle clears them; yesterday's
		// header at row 6 stays untouched.
		click(mList.getChildAt(0).findViewById(R.id.groupCheck));
		assertEquals("5 selected", selected());
		click(mList.getChildAt(0).findViewById(R.id.groupCheck));
		assertEquals("unchecked", checkState(0));
		assertEquals("0 selected", selected());
		assertEquals("unchecked", checkState(6));
	}

	// ---- row tap, long press, swipes, photo tap

	@Test
	public void rowActionsReachTheirTargets() throws Exception {
		start(true);
		// A tap on the row's front opens ContactDetailsActivity with the log's number.
		click(mList.getChildAt(1).findViewById(R.id.itemFront));
		Intent details = startedIntent();
		assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(ANNA, details.getStringExtra(ContactDetailsActivity.REQ_LOG_NUMBER));

		longClick(mList.getChildAt(1).findViewById(R.id.itemFront));
		assertTrue(findLastStartingWith(dialog(), "Anna Berg") != null && findLastStartingWith(dialog(), "Delete all logs of this contact") != null);
		tap(dialog(), "Call " + ANNA);
		assertCall(ANNA);

		// A swipe in direction 1 starts a call, and a swipe in direction -1 below opens an SMS to
		// the row's number.
		swipe(mList.getChildAt(1), 1);
		assertCall(ANNA);
		// the list binds another log to the row while it slides away: the row comes back, the call
		// goes to the swiped log
		View row = mList.getChildAt(2);
		drag(row, 1);
		// Three main-looper tasks let the slide animation run partway before the row is rebound.
		for (int frame = 0; frame < 3; frame++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		mList.getExpandableListAdapter().getChildView(0, 3, false, row, mList);
		idle();
		assertCall(ANNA);
		assertEquals(0f, row.findViewById(R.id.itemFront).getTranslationX(), 0f);
		swipe(mList.getChildAt(4), -1);
		Intent sms = startedIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:+15555550103", sms.getDataString());

		click(mList.getChildAt(1).findViewById(R.id.contactImage));
		// The popup labels contain a line break, so the tapped text has to include it.
		tap(popup(), "Copy\nnumber");
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ANNA, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	// ---- export as CSV and XML, shared by a send intent

	private File shared() {
		Intent send = startedIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared file has to sit in the app's external files directory.
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(mActivity.getExternalFilesDir(null), file.getParentFile());
		return file;
	}

	@Test
	public void exportWritesTheLogAndSharesTheFile() throws Exception {
		// Storage is reported as mounted because the export writes to external files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(true);
		bar(R.id.actionBarLog, ActionBarCustom.ItemBarId.MENU);
		tap(popup(), "Export log");
		tap(dialog(), "CSV");
		List<String> csv = Files.readAllLines(shared().toPath());
		// A header plus one line for each of the 11 logs, 3 of them SMS.
		assertEquals(12, csv.size());
		assertTrue(csv.get(0).startsWith("Number,Name,Date"));
		assertEquals(3, csv.stream().filter(line -> line.contains(",SMS,")).count());

		// Exporting from a contact's photo popup writes only that contact's logs, which is 5 for
		// Anna.
		click(mList.getChildAt(1).findViewById(R.id.contactImage));
		tap(popup(), "Export\nlogs");
		tap(dialog(), "XML");
		String xml = new String(Files.readAllBytes(shared().toPath()), "UTF-8");
		assertTrue(xml.contains("ItemCount=\"5\""));
		// split returns one more piece than there are occurrences, as long as the text after the
		// last occurrence is not empty.
		assertEquals(5, xml.split("<Item ").length - 1);
		assertEquals(5, xml.split("Name=\"Anna Berg\"").length - 1);
	}

	// ---- the sort orders as the View menu applies them

	@Test
	public void eachSortOrderOrdersTheShownLogs() throws Exception {
		start(true);
		view("Group by");
		tap(dialog(), "None");
		String[] by = { "Date", "Contact", "Direction", "Duration" };
		// order / 2 picks the field from by and order % 2 the direction, so order 5 is Direction
		// ascending.
		for (int order = 0; order < 8; order++) {
			view("Sort by");
			tap(dialog(), by[order / 2]);
			tap(dialog(), order % 2 == 0 ? "Descending" : "Ascending");
			ExpandableListAdapter adapter = mList.getExpandableListAdapter();
			int changes = 0;
			for (int i = 1; i < adapter.getChildrenCount(0); i++) {
				int c = key((LogInfo) adapter.getChild(0, i - 1), order / 2).compareTo(key((LogInfo) adapter.getChild(0, i), order / 2));
				// In descending order each log's key must be at least the next one's; negating c
				// applies the same test to ascending order.
				assertTrue("order " + order + " at " + i, (order % 2 == 0 ? c : -c) >= 0);
				changes += c == 0 ? 0 : 1;
			}
			// At least one change between neighbours proves the key is not the same for every log,
			// so a sort on the wrong field would fail.
			assertTrue(changes > 0);
			bar(R.id.actionBarLog, 13);
			// The View menu names the active sort, as in "Sort by: (Duration - desc)".
			assertTrue(findLastStartingWith(popup(), "Sort by: (" + by[order / 2] + " - " + (order % 2 == 0 ? "desc)" : "asc)")) != null);
		}
	}

	@SuppressWarnings("rawtypes")
	private static Comparable key(LogInfo log, int by) {
		// Returns the field each sort compares: date, primary name, direction or duration; the
		// result is a raw Comparable because the fields differ in type.
		return by == 0 ? (Comparable) log.mDate : by == 1 ? log.getPrimaryName() : by == 2 ? log.mDirection : log.mDuration;
	}
}
