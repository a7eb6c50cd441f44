/*
 * Runs log maintenance jobs on AsyncTasks and reports them through broadcasts. Each job works in
 * doInBackground through LogManager and related managers. Back on the main thread it sends a LOGS
 * refresh only when the work returned true. initLogs, deleteLogs and rebuildLogs wrap the work in
 * START and FINISH task-status broadcasts, while synchronizeLogs sends neither. Exceptions are
 * caught and passed to ExceptionHandling, so each task still reaches onPostExecute.
 */
package com.elvefen.unlimitedcalllog.action;

import android.os.AsyncTask;

import com.elvefen.unlimitedcalllog.comm.BroadcastMessage;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.CallLogManager;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class AsyncAction {
	public static final void initLogs() {
		// send indicator to start task
		BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.START);

		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg) {
				try {
					// Contacts are initialized in the same background pass, before the logs are
					// synchronized.
					ContactManager.instance().initContacts();
					return LogManager.instance().synchronizeLogsTask();
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// send indicator to finish task
				BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.FINISH);

				if (result) {
					BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.LOGS);
				}
			}
		};
		// From API 11 on, execute uses AsyncTask's serial executor, so jobs started here run one
		// after another, not at once.
		asyncTask.execute((Void) null);
	}

	public static final void synchronizeLogs() {
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg) {
				try {
					return LogManager.instance().synchronizeLogsTask();
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.LOGS);
				}
			}
		};
		asyncTask.execute((Void) null);
	}

	public static final void deleteLogs(
			final HashSet<Integer> logIds) {
		// Returns before any START broadcast, so no FINISH is expected either.
		if (logIds == null || logIds.size() == 0) {
			return;
		}

		BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.START);

		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg) {
				// The result reports only the saveToFile outcome; removals from the system call
				// log do not change it.
				boolean isSuccess = true;
				try {
					// LogManager removes the entries and returns them, and saveToFile persists
					// that state before the system call log is changed.
					Collection<LogInfo> deletedLogs = LogManager.instance()
							.deleteLogs(logIds);
					isSuccess = LogManager.instance().saveToFile();

					if (deletedLogs != null && deletedLogs.size() != 0) {
						ArrayList<Integer> actualLogIds = new ArrayList<Integer>();
						for (LogInfo myLog : deletedLogs) {
							// add delete messages log ? or only phone calllog ?
							if (myLog.mSource == LogInfo.LogSource.CALLLOG) {
								// Only entries whose source is the phone call log are removed
								// there, by mOrigId; entries from other sources are skipped.
								actualLogIds.add(myLog.mOrigId);
							}
							// delete from the call log in batches of 500
							if (actualLogIds.size() >= 500) {
								// Flushes every 500 ids, e.g. 1203 call-log entries go out as 500
								// and 500 inside the loop and the last 203 after it.
								CallLogManager.instance().actionDeleteLogs(
										actualLogIds);
								// Cleared after each batch so no id is sent twice.
								actualLogIds.clear();
							}
						}
						if (actualLogIds.size() > 0) {
							CallLogManager.instance().actionDeleteLogs(
									actualLogIds);
						}
					}
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// FINISH is sent whatever the result, matching the START sent before the task was
				// queued.
				BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.FINISH);
				if (result) {
					BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.LOGS);
				}
			}
		};
		asyncTask.execute((Void) null);
	}

	public static final void rebuildLogs() {
		BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.START);

		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg) {
				try {
					return LogManager.instance().rebuild();
				} catch (Exception e) {
					ExceptionHandling.handleException(e);
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				BroadcastMessage.sendTaskStatus(BroadcastMessage.TaskStatus.FINISH);
				if (result) {
					BroadcastMessage.sendRefresh(BroadcastMessage.RefreshType.LOGS);
				}
			}
		};
		asyncTask.execute((Void) null);
	}
}
