/*
 * Base for the Robolectric tests. setUpDevice resets static state so each test starts like a fresh
 * process, makes AsyncTasks run inline on the calling thread and registers the sample providers.
 * Tests then fill the providers, call startApp to launch the manifest's launcher activity and the
 * MonitorService it asked for, and drive the UI through press, click, type, swipe, menu and
 * pickDate. Every helper that acts on the UI ends with idle, so the looper work the action queued
 * has run before the next assertion.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.manager.FileChunkManager;
import com.elvefen.unlimitedcalllog.service.MonitorService;
import com.elvefen.unlimitedcalllog.stubs.SampleDevice;
import com.elvefen.unlimitedcalllog.stubs.SmsProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Plays the host for the tests: fresh app singletons and stand-in providers for each test,
 * AsyncTasks run in order on the test thread, and the launcher activity started from the manifest
 * with the MonitorService that it starts. Also what the tests put into the providers, and how they
 * find and work what the user sees on the screens, menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Class names relative to the app package, each with a static sInstance field nulled before
	 * every test. A singleton that is not listed here keeps its state from one test to the next.
	 */
	private static final String[] SINGLETONS = { "manager.LogManager", "manager.CallLogManager",
			"manager.SMSManager", "manager.ContactManager", "manager.ContactImageManager",
			"manager.DBMonitor", "util.AppTheme", "util.ThemeUtils", "controls.SwipeParams" };
	/** Bound of idle(): work that queues more work needs two rounds so far; views that reschedule themselves stop here. */
	private static final int IDLE_ROUNDS = 10;

	@Before
	public void setUpDevice() throws Exception {
		// The app's singletons outlive a Robolectric test; each test starts as a new process would.
		for (String name : SINGLETONS) {
			// Class.forName and getDeclaredField throw if a listed class or its field is renamed,
			// so every test fails early instead of sharing stale state.
			setStatic(Class.forName("com.elvefen.unlimitedcalllog." + name), "sInstance", null);
		}
		// Reset to 1 so its value does not carry over from an earlier test.
		setStatic(FileChunkManager.class, "mMaxChunkNo", 1);
		// LocalBroadcastManager keeps its instance in a static field too. Nulling it drops the
		// receivers registered by activities of earlier tests.
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		// Each AsyncTask runs at once on the thread that executes it, in submission order, so its
		// background work has finished before execute returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		SampleDevice.registerProviders();
	}

	protected static void setStatic(Class<?> cls, String field, Object value) throws Exception {
		// getDeclaredField sees only fields declared on cls itself, not inherited ones. The null
		// target works because the field is static.
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Fills the stand-in providers from stubs/sample-device.txt. */
	protected static void fillSample() throws Exception {
		SampleDevice.fill(resolver(), SampleDevice.SAMPLE);
	}

	/** Fills the stand-in providers from stubs/sample-device.txt, its times counted back from now. */
	protected static void fillSample(long now) throws Exception {
		SampleDevice.fill(resolver(), SampleDevice.SAMPLE, now);
	}

	/**
	 * Runs the main looper until nothing is left to run, delayed messages included (such as the
	 * check that DBMonitor makes a second after a provider change), in a bounded number of rounds.
	 */
	protected static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// getNextScheduledTaskTime is zero when nothing is queued. Each round runs the queued
		// tasks and advances the clock past delayed ones. The loop ends after IDLE_ROUNDS rounds
		// even when work keeps rescheduling itself.
		for (int round = 0; round < IDLE_ROUNDS && !looper.getNextScheduledTaskTime().isZero(); round++) {
			looper.runToEndOfTasks();
		}
	}

	/**
	 * Starts the launcher activity that the manifest names, then the service that it started,
	 * and lets the work they queue finish.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class is read from the manifest's launch intent, so the caller's T must
		// match it or the cast fails where the controller is used.
		Class<T> cls = (Class<T>) Class.forName(launch.getComponent().getClassName());
		// setup takes the activity through create, start, post-create, resume and visible, so it
		// has asked for its service before the check below.
		ActivityController<T> controller = Robolectric.buildActivity(cls, launch).setup();
		// Only the next started service is looked at. It is created and started only when it is
		// MonitorService, and any other service stays unstarted.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null && MonitorService.class.getName().equals(service.getComponent().getClassName())) {
			// Flags 0 and start id 1, as for a first start request.
			Robolectric.buildService(MonitorService.class, service).create().startCommand(0, 1);
		}
		idle();
		return controller;
	}

	// ---- the phone's providers

	protected static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Puts a call into the phone's call log and gives its id. */
	protected static long call(String number, long date, int type, int duration) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.DATE, date);
		values.put(Calls.TYPE, type);
		values.put(Calls.DURATION, duration);
		// parseId reads the number at the end of the returned uri, so the provider must answer the
		// insert with such a uri or this throws.
		return ContentUris.parseId(resolver().insert(Calls.CONTENT_URI, values));
	}

	/** Puts a received SMS into the phone. */
	protected static void sms(String number, long date) {
		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("date", date);
		// The inbox type marks the message as received.
		values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
		resolver().insert(SmsProvider.CONTENT_URI, values);
	}

	// ---- what the user sees and does

	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The window of the dialog shown last. */
	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	protected static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The first shown TextView under root whose text is the given one, or null. */
	protected static TextView find(View root, String text) {
		// contentEquals accepts any CharSequence, including spanned text. A view under a hidden
		// parent is not shown either, so text in hidden subtrees never matches, although those
		// subtrees are still walked.
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); ++i) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown TextViews under root, in screen order, empty ones included. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// Depth-first, parent before children, which gives the layout order of the views.
		if (root instanceof TextView && root.isShown()) {
			texts.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); ++i) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Clicks the view as a finger would: the view or the nearest parent that takes the click, a list row through its list. */
	protected static void press(View view) {
		// Climbs from the view to the nearest ancestor with a click listener. A row met on the way
		// whose parent is an AdapterView is clicked through its list instead, as a tap on a list
		// row would be.
		while (!view.hasOnClickListeners()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				// The position is taken from the row view, so it is the list's own position and
				// counts any header rows.
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = (View) view.getParent();
		}
		// performClick returns true only when a listener ran, so the assertion fails a click that
		// reached no listener.
		assertTrue(view.performClick());
	}

	/** Clicks the text on screen as a finger would. */
	protected static void press(View root, String text) {
		View view = find(root, text);
		assertNotNull("no text on screen: " + text, view);
		press(view);
	}

	/** Clicks the view as a finger would, then lets the work it queued run. */
	protected static void click(View view) {
		press(view);
		idle();
	}

	/** Clicks the text on screen as a finger would, then lets the work it queued run. */
	protected static void click(View root, String text) {
		press(root, text);
		idle();
	}

	/** Types the text into the search field of the shown tab, then lets the work it queued run. */
	protected static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.actionBarItemSearch)).setText(text);
		idle();
	}

	/** Long-presses the view or the nearest parent that takes a long press, then lets the work it queued run. */
	protected static void longClick(View view) {
		// Climbs to the nearest long-clickable view. The result of performLongClick is not
		// checked.
		while (!view.isLongClickable()) {
			view = (View) view.getParent();
		}
		view.performLongClick();
		idle();
	}

	/** Drags a finger across a list row by almost its width, to the right (1) or left (-1), through its list, then lets the work it queued run. */
	protected static void swipe(View row, int direction) {
		drag(row, direction);
		idle();
	}

	/** Drags a finger across a list row by almost its width, to the right (1) or left (-1), through its list. */
	protected static void drag(View row, int direction) {
		View list = (View) row.getParent();
		// Starts 1 px in from the leading edge and ends at width - from. For example, a 720 px row
		// swiped right goes from 1 to 719, and swiped left from 719 to 1.
		float from = direction > 0 ? 1 : row.getWidth() - 1;
		float to = row.getWidth() - from;
		// The y is 10 px below the row's top in the list's coordinates, so every event lands
		// inside the row.
		float y = row.getTop() + 10;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves 10 ms apart give the list a steady drag with a measurable speed. The UP comes
		// 10 ms after the last move, at 110 ms.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Menu key, then the item of the popup menu. */
	protected static void menu(Activity activity, String item) {
		// The menu key opens a popup window. idle lets it show before popup reads the latest one.
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		click(popup(), item);
	}

	/** Picks the day of a date in the date picker that a date field of the filter dialog opens. */
	protected static void pickDate(View filterDialog, int fieldId, long date) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(date);
		click(filterDialog.findViewById(fieldId));
		// The date field opens a DatePickerDialog, which becomes the latest dialog. Calendar.MONTH
		// is 0-based, as updateDate expects.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the picked date to the field's listener, and idle lets the
		// filter update run.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The intent of the next activity that the program started, or null. */
	protected static Intent startedIntent() {
		// Each call takes one recorded intent off the queue, so two calls return the first start
		// and then the second.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the next activity that the program started, from its recorded intent. */
	protected static <T extends Activity> ActivityController<T> startedActivity(Class<T> cls) {
		Intent intent = startedIntent();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The recorded intent is only a record. The activity is built and set up here from it, so
		// its screen can be driven.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	/** The next activity that the program started is a call to the number. */
	protected static void assertCall(String number) {
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The scheme-specific part of a call uri is the number without its scheme.
		assertEquals(number, call.getData().getSchemeSpecificPart());
	}
}
