package com.elvefen.unlimitedcalllog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvefen.unlimitedcalllog.manager.FileChunkManager;
import com.elvefen.unlimitedcalllog.service.MonitorService;
import com.elvefen.unlimitedcalllog.stubs.SampleDevice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * Plays the host for the tests: fresh app singletons and stand-in providers for each test,
 * AsyncTasks run in order on the test thread, and the launcher activity started from the manifest
 * with the MonitorService that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static final String[] SINGLETONS = { "manager.LogManager", "manager.CallLogManager",
			"manager.SMSManager", "manager.ContactManager", "manager.ContactImageManager",
			"manager.DBMonitor", "util.AppTheme", "util.ThemeUtils", "controls.SwipeParams" };

	@Before
	public void setUpDevice() throws Exception {
		// The app's singletons outlive a Robolectric test; each test starts as a new process would.
		for (String name : SINGLETONS) {
			setStatic(Class.forName("com.elvefen.unlimitedcalllog." + name), "sInstance", null);
		}
		setStatic(FileChunkManager.class, "mMaxChunkNo", 1);
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		SampleDevice.registerProviders();
	}

	protected static void setStatic(Class<?> cls, String field, Object value) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Fills the stand-in providers from stubs/sample-device.txt. */
	protected static void fillSample() throws Exception {
		SampleDevice.fill(RuntimeEnvironment.getApplication().getContentResolver(), SampleDevice.SAMPLE);
	}

	/** Runs everything posted to the main looper, delayed messages included. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/**
	 * Starts the launcher activity that the manifest names, then the service that it started,
	 * and lets the work they queue finish.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<T> cls = (Class<T>) Class.forName(launch.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, launch).setup();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null && MonitorService.class.getName().equals(service.getComponent().getClassName())) {
			Robolectric.buildService(MonitorService.class, service).create().startCommand(0, 1);
		}
		idle();
		return controller;
	}
}
