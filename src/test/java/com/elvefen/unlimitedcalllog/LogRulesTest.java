/*
 * Checks the rules behind the log list and the exports against logs the app has copied from a fake
 * phone: how GroupDataSet groups, searches, filters and checks logs, how FilterData sets month
 * bounds, and what the CSV and XML exporters write. Each test fills the phone's providers before
 * startApp, so LogManager.instance().getLogs() already holds the copied logs when the assertions
 * read them. GroupDataSet keeps its group-by, search text, filter data and checks across build
 * calls, so each step in groupFilterSearchAndChecks starts from the state the steps before it
 * left.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.elvefen.unlimitedcalllog.AppPrefereces.GroupBy;
import com.elvefen.unlimitedcalllog.data.FilterData;
import com.elvefen.unlimitedcalllog.data.GroupDataSet;
import com.elvefen.unlimitedcalllog.data.GroupInfo.GroupCheck;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.CSVExporter;
import com.elvefen.unlimitedcalllog.util.DateTimeUtil;
import com.elvefen.unlimitedcalllog.util.XMLExporter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Rules the log list and the exports rest on, on logs copied into the store. */
public class LogRulesTest extends AppTestBase {

	/**
	 * Joins each group's child count, space separated and in group order, so one string compares a
	 * whole grouping; five date groups of 5, 2, 2, 1 and 1 logs give "5 2 2 1 1".
	 */
	private static String sizes(GroupDataSet set) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < set.getGroupCount(); i++) {
			s.append(i == 0 ? "" : " ").append(set.getGroup(i).getChildCount());
		}
		return s.toString();
	}

	/**
	 * Only the direction and type criteria are set and every other field keeps its default; the
	 * tests pass 0 for whichever of the two they do not narrow by.
	 */
	private static FilterData filter(int direction, int type) {
		FilterData f = new FilterData();
		f.mDirectionCriteria = direction;
		f.mTypeCriteria = type;
		return f;
	}

	@Test
	public void groupFilterSearchAndChecks() throws Exception {
		// the sample's times counted back from the end of today: days 0 to 4 hold 5, 2, 2, 1, 1 logs
		long now = LocalDate.now().atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		fillSample(now);
		startApp();
		Collection<LogInfo> logs = LogManager.instance().getLogs();
		GroupDataSet set = new GroupDataSet();

		// With no setGroupBy call yet, the set groups by date with today first, which is why group
		// 0's key is the date key of now.
		set.build(logs);
		assertEquals("5 2 2 1 1", sizes(set));
		assertEquals(String.valueOf(DateTimeUtil.getDateKey(now)), set.getGroup(0).getKey());
		// Grouped by contact, the same 11 logs fall into six groups, and the first group's key is
		// "Id_1".
		set.setGroupBy(GroupBy.CONTACT);
		set.build(logs);
		assertEquals("5 2 1 1 1 1", sizes(set));
		assertEquals("Id_1", set.getGroup(0).getKey());
		set.setGroupBy(GroupBy.DIRECTION);
		set.build(logs);
		assertEquals("4 4 2 1", sizes(set));
		// NONE puts all 11 logs in a single group.
		set.setGroupBy(GroupBy.NONE);
		set.build(logs);
		assertEquals("11", sizes(set));

		// The search ignores case: "aNNa" finds the same 5 logs that "anna" checks later in the
		// test.
		set.setFilterText("aNNa");
		set.build(logs);
		assertEquals("5", sizes(set));
		// Filter data applies on top of the search text still set, so type criterion 2 keeps 2 of
		// the 5 matching logs.
		set.setFilterData(filter(0, 2));
		set.build(logs);
		assertEquals("2", sizes(set));
		// The text and direction criterion 3 together leave a single log.
		set.setFilterText("0199");
		set.setFilterData(filter(3, 0));
		set.build(logs);
		assertEquals("1", sizes(set));
		// With the text cleared, type criterion 1 alone keeps 8 of the 11 logs.
		set.setFilterText(null);
		set.setFilterData(filter(0, 1));
		set.build(logs);
		assertEquals("8", sizes(set));
		// The filter is cleared so that the check steps below work on all 11 logs, grouped by
		// date.
		set.setFilterData(null);

		set.setGroupBy(GroupBy.DATE);
		set.build(logs);
		// One checked child makes its 5-log group MIXED; toggling a MIXED group checks all five,
		// and toggling again unchecks them.
		set.toggleCheck(set.getGroup(0).getChild(0).mId);
		assertEquals(GroupCheck.MIXED, set.getGroupCheck(0));
		set.toggleGroupCheck(0);
		assertEquals(GroupCheck.CHECKED, set.getGroupCheck(0));
		assertEquals(5, set.getCheckCount());
		set.toggleGroupCheck(0);
		assertEquals(GroupCheck.UNCHECKED, set.getGroupCheck(0));
		set.setCheckAll();
		assertEquals(11, set.getCheckIds().size());
		set.setFilterText("anna");
		set.build(logs);
		assertEquals(5, set.getCheckCount()); // only shown logs stay checked
		set.setFilterText("");
		set.build(logs);
		// setCheckFilter replaces the checks instead of adding to them: the 5 checked Anna logs
		// give way to the 2 logs that match direction 3.
		set.setCheckFilter(filter(3, 0));
		assertEquals(2, set.getCheckCount());
		// Every checked id must belong to a MISSED log, which ties direction criterion 3 to the
		// MISSED direction.
		for (int id : set.getCheckIds()) {
			for (LogInfo log : logs) {
				assertTrue(log.mId != id || log.mDirection == LogInfo.LogDirection.MISSED);
			}
		}
	}

	@Test
	public void filterMonthBounds() {
		ZoneId zone = ZoneId.systemDefault();
		// Bounds run over whole local days: a month starts at midnight of its first day and ends
		// one millisecond before midnight of the next month's first day, so in a 31-day month
		// criterion 1 ends at the last millisecond of day 31.
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		FilterData f = new FilterData();
		f.setDateCriteria(1);
		assertEquals(first.atStartOfDay(zone).toInstant().toEpochMilli(), f.mDateStart);
		assertEquals(first.plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1, f.mDateEnd);
		// Criterion 2 covers the month before, and it ends at the last millisecond before this
		// month begins.
		f.setDateCriteria(2);
		assertEquals(first.minusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli(), f.mDateStart);
		assertEquals(first.atStartOfDay(zone).toInstant().toEpochMilli() - 1, f.mDateEnd);
		// Criterion 3 ends at that same instant; its start is not checked here.
		f.setDateCriteria(3);
		assertEquals(first.atStartOfDay(zone).toInstant().toEpochMilli() - 1, f.mDateEnd);
		// Criterion 0 sets no date range, and since no other criterion is set the filter counts as
		// empty.
		f.setDateCriteria(0);
		assertTrue(f.isEmpty());
	}

	@Test
	public void exportsWriteEveryLog() throws Exception {
		// The name holds a comma and double quotes, so the CSV has to wrap the field in quotes and
		// double each inner quote, while the XML attribute reads back unchanged.
		ContentValues v = new ContentValues();
		v.put(Contacts.DISPLAY_NAME, "Doe, \"JJ\" John");
		long contactId = ContentUris.parseId(resolver().insert(Contacts.CONTENT_URI, v));
		v = new ContentValues();
		// The phone row links the number to the new contact, so the copied logs of that number
		// carry the contact's name.
		v.put(Phone.CONTACT_ID, contactId);
		v.put(Phone.NUMBER, "+15555550150");
		resolver().insert(Phone.CONTENT_URI, v);
		long now = System.currentTimeMillis();
		call("+15555550150", now - 60000, Calls.INCOMING_TYPE, 30);
		call("+15555550151", now - 50000, Calls.INCOMING_TYPE, 30);
		sms("+15555550150", now - 40000);
		startApp();
		Collection<LogInfo> logs = LogManager.instance().getLogs();
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

		File csv = new File(dir, "LogExport.csv");
		assertTrue(CSVExporter.exportCallLog(csv, logs));
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// The header plus one line per log gives 4 lines.
		assertEquals(4, lines.size());
		assertEquals("Number,Name,Date,DateLong,Duration,Direction,Type,OriginalId,SourceId", lines.get(0));
		assertTrue(lines.get(1).startsWith("+15555550150,\"Doe, \"\"JJ\"\" John\","));
		// DateLong is the raw epoch millis. The call's last two columns are OriginalId 1 and
		// SourceId 0, while the SMS on the last line also has OriginalId 1 but SourceId 1, so only
		// the pair of columns tells the two logs apart.
		assertTrue(lines.get(1).endsWith("," + (now - 60000) + ",30,INCOMING,PHONE,1,0"));
		// A number that has no contact leaves the Name field empty.
		assertTrue(lines.get(2).startsWith("+15555550151,,"));
		assertTrue(lines.get(3).endsWith(",0,INCOMING,SMS,1,1"));

		File xml = new File(dir, "LogExport.xml");
		assertTrue(XMLExporter.exportCallLog(xml, logs));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		// The root element carries the log count, and the items follow the same order as the CSV
		// rows, so item 2 is the contact's SMS with its quotes unescaped.
		assertEquals("3", doc.getDocumentElement().getAttribute("ItemCount"));
		NodeList items = doc.getElementsByTagName("Item");
		assertEquals(3, items.getLength());
		assertEquals("Doe, \"JJ\" John", ((Element) items.item(2)).getAttribute("Name"));
		assertEquals("SMS", ((Element) items.item(2)).getAttribute("Type"));
	}
}
