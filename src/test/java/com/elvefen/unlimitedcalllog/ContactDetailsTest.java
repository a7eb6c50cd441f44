/*
 * Opens the contact details screen from a log row and checks its header, its history actions, its
 * statistics tab and the dial result handed back to the main screen. Every test goes through
 * openBen, which fills the sample data, starts the main activity and builds the details activity
 * from the intent the tap started. mMain stays set, so the dial test can feed the returned result
 * into that same main activity.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.activity.ContactDetailsActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** Contact details, opened by a tap on a row of the log tab. */
public class ContactDetailsTest extends AppTestBase {
	private static final String BEN = "+15555550103";

	private ActivityController<MainActivity> mMain;

	/**
	 * peekNextStartedActivity leaves the intent in Robolectric's queue of started activities, so
	 * it is still there for startedActivity after the extra is checked.
	 */
	private ContactDetailsActivity openBen() throws Exception {
		fillSample();
		mMain = startApp();
		click(screen(mMain.get()), "Ben Carter");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(BEN, intent.getStringExtra(ContactDetailsActivity.REQ_LOG_NUMBER));
		return startedActivity(ContactDetailsActivity.class).get();
	}

	/** The angle that the doughnut's coloured part sweeps. */
	private static float doughnut(ContactDetailsActivity details, int frameId) {
		// A bare Canvas is enough: Robolectric's shadow canvas records every arc drawn on it, and
		// index 0 is the first arc the doughnut view draws.
		Canvas canvas = new Canvas();
		details.findViewById(frameId).findViewById(R.id.doughnutView).draw(canvas);
		return shadowOf(canvas).getDrawnArc(0).sweepAngle;
	}

	@Test
	public void headerShowsPhotoNameNumberAndShares() throws Exception {
		ContactDetailsActivity details = openBen();
		List<String> shown = texts(details.findViewById(R.id.contactInfoFragment));
		// The header shows exactly two texts, the name and then the number, in that order.
		assertEquals(Arrays.asList("Ben Carter", BEN), shown);
		// The header image is set even though this contact has no photo row of its own.
		assertNotNull(((ImageView) details.findViewById(R.id.contactInfoImage)).getDrawable());
		// Ben: no incoming of 4, one outgoing of 4, one missed of 2
		assertEquals(0f, doughnut(details, R.id.contactInfoIncoming), 0.01);
		// Each sweep is the share times 360 degrees: 0 of 4 gives 0, 1 of 4 gives 90, and 1 of 2
		// gives 180.
		assertEquals(90f, doughnut(details, R.id.contactInfoOutgoing), 0.01);
		assertEquals(180f, doughnut(details, R.id.contactInfoMissed), 0.01);
	}

	@Test
	public void historyTabListsTheLogsWithTheirActions() throws Exception {
		ContactDetailsActivity details = openBen();
		List<String> shown = texts(details.findViewById(R.id.listContactHistory));
		// Each history row yields four texts with the duration last, so indices 3 and 7 hold the
		// two rows' durations.
		assertEquals(Arrays.asList("01:02", "00:00"), Arrays.asList(shown.get(3), shown.get(7)));
		click(details.findViewById(R.id.listContactHistory), "01:02");
		assertTrue(texts(dialog()).containsAll(Arrays.asList("Ben Carter", text(R.string.action_dial_title),
				text(R.string.action_viewcontact_title), text(R.string.action_deletelog_title))));
		// The call item's label is the Call title, a space and the number. It starts ACTION_CALL
		// with a tel URI that must equal the one Uri.fromParts builds, fragment included.
		click(dialog(), text(R.string.action_call_title) + " " + BEN);
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", BEN, "#"), call.getData());

		click(details.findViewById(R.id.listContactHistory), "01:02");
		click(dialog(), text(R.string.action_deletelog_title));
		// Deleting needs a second confirmation, through the OK button inside the new dialog's
		// button bar.
		click(dialog().findViewById(R.id.dialogButtons), text(R.string.dialog_ok));
		assertEquals("00:00", texts(details.findViewById(R.id.listContactHistory)).get(3));
		// Four texts mean one row is left, the one that lasted 00:00.
		assertEquals(4, texts(details.findViewById(R.id.listContactHistory)).size());
		// After the deletion, the system call log holds a single row for this number.
		Cursor phoneLog = details.getContentResolver().query(Calls.CONTENT_URI, null, Calls.NUMBER + "=?", new String[] { BEN }, null);
		assertEquals(1, phoneLog.getCount());
		phoneLog.close();
	}

	@Test
	public void statisticsTabCountsTheContactsLogs() throws Exception {
		ContactDetailsActivity details = openBen();
		click(screen(details), text(R.string.title_statistics).toUpperCase());
		List<String> shown = texts(details.findViewById(R.id.containerTabFragment));
		// The outgoing line starts four texts after the voice-calls header. The missed line that
		// follows has a count but no duration.
		int outgoing = shown.indexOf(text(R.string.callstaticstics_voicecalls).toUpperCase()) + 4;
		assertEquals(Arrays.asList("Outgoing", "1 calls", "01:02", "Missed", "1 calls"), shown.subList(outgoing, outgoing + 5));
		int total = shown.indexOf(text(R.string.callstaticstics_total).toUpperCase());
		// One outgoing plus one missed call makes 2 calls, and the total duration equals the
		// outgoing one, 01:02, since the missed call adds nothing.
		assertEquals(Arrays.asList("2 calls", "01:02"), shown.subList(total + 1, total + 3));
	}

	@Test
	public void dialReturnsTheNumberToTheDialer() throws Exception {
		ContactDetailsActivity details = openBen();
		click(details.findViewById(R.id.listContactHistory), "01:02");
		click(dialog(), text(R.string.action_dial_title));
		// Dial starts no call: it finishes the details screen with RESULT_OK and puts the number
		// under RES_DIAL_NUMBER.
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		Intent result = shadowOf(details).getResultIntent();
		assertEquals(BEN, result.getStringExtra(MainActivity.RES_DIAL_NUMBER));

		// The result is delivered between pause and resume, the order in which Android calls
		// onActivityResult. idle then runs any posted work before the field is read.
		mMain.pause();
		shadowOf(mMain.get()).receiveResult(details.getIntent(), Activity.RESULT_OK, result);
		mMain.resume();
		idle();
		TextView dialer = (TextView) mMain.get().findViewById(R.id.dialerEditText);
		// isShown needs the field and all its ancestors to be visible, so the dialer page is
		// really on screen.
		assertTrue(dialer.isShown());
		assertEquals(BEN, dialer.getText().toString());
	}
}
