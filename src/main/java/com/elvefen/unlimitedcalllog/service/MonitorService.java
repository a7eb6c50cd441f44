/*
 * Runs as a started service whose creation sets up the call log and SMS managers, starts watching
 * the providers through DBMonitor and launches the first log synchronization. Destroying it stops
 * the watch. Any exception during setup is logged and swallowed, so the service still exists even
 * when setup failed.
 */
package com.elvefen.unlimitedcalllog.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvefen.unlimitedcalllog.action.AsyncAction;
import com.elvefen.unlimitedcalllog.manager.CallLogManager;
import com.elvefen.unlimitedcalllog.manager.DBMonitor;
import com.elvefen.unlimitedcalllog.manager.SMSManager;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

/**
 * Keeps the app's log store in step with the phone: watches the providers through DBMonitor and
 * runs the first synchronization. Started on every MainActivity create; only the first start of a
 * service instance does the work (onCreate).
 */
public class MonitorService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// The managers register with DBMonitor in their constructors, on the main thread,
			// before any change can be dispatched.
			CallLogManager.instance();
			SMSManager.instance();
			// Listen before the first synchronization, so a change during it queues another one.
			// startListening returns false when already listening.
			if (DBMonitor.instance().startListening()) {
				AsyncAction.initLogs();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the watch begun in onCreate, so a later create gets true from startListening again
		// and runs a new first synchronization.
		DBMonitor.instance().stopListening();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}
}
