/*
 * Sends in-process broadcasts through LocalBroadcastManager, using the application context.
 * Refresh, task-status and contact-changed messages share the ACTION_MESSAGE action, and receivers
 * tell them apart by the message-type extra. A second extra carries the refresh type or the task
 * status. The auto-delete state change uses its own action and carries no extras. Each send passes
 * any exception to ExceptionHandling, so callers never see a failure.
 */
package com.elvefen.calllog.comm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvefen.calllog.AppContext;
import com.elvefen.calllog.util.ExceptionHandling;

public final class BroadcastMessage {
	public static final String ACTION_MESSAGE = "calllog.message";
	public static final String ACTION_MESSAGE_EXTRA_TYPE = "calllog.message.type";
	public static final String ACTION_REFRESH_EXTRA_TYPE = "calllog.refresh.type";
	public static final String ACTION_TASK_EXTRA_STATUS = "calllog.task.status";
	public static final String ACTION_AUTODELETE_STATE_CHANGE = "elvefen.setting.rule.state.changed";

	/**
	 * SIZE is the count of refresh types and is used as the array length in RefreshStatus, so it
	 * must stay one past the largest value.
	 */
	public static final class RefreshType {
		public static final int CONTACTS = 0;
		public static final int LOGS = 1;
		public static final int AUTODELETED_LOGS = 2;
		public static final int VERSION_PRO = 3;
		public static final int CONTACT_IMAGE = 4;
		public static final int SIZE = 5;
	}

	public static final class TaskStatus {
		public static final int START = 0;
		public static final int PROGRESS = 1;
		public static final int FINISH = 2;
	}
	
	public static final class MessageType {
		public static final int REFRESH = 0;
		public static final int TASK = 1;
		public static final int CONTACT_CHANGED = 2;
	}
	
	/**
	 * refreshType is expected to be a RefreshType value. Receivers should read
	 * ACTION_REFRESH_EXTRA_TYPE only when the message type is REFRESH.
	 */
	public static void sendRefresh(final int refreshType) {
		try {
			Intent intent = new Intent(ACTION_MESSAGE);
			intent.putExtra(ACTION_MESSAGE_EXTRA_TYPE, MessageType.REFRESH);
			intent.putExtra(ACTION_REFRESH_EXTRA_TYPE, refreshType);
			LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}
	
	/**
	 * Carries only the message type, so receivers get no hint about which contact changed.
	 */
	public static void sendContactChanged() {
		try {
			Intent intent = new Intent(ACTION_MESSAGE);
			intent.putExtra(ACTION_MESSAGE_EXTRA_TYPE, MessageType.CONTACT_CHANGED);
			LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}
	
	/**
	 * The status goes under ACTION_TASK_EXTRA_STATUS and is expected to be a TaskStatus value.
	 */
	public static void sendTaskStatus(final int taskStatus) {
		try {
			Intent intent = new Intent(ACTION_MESSAGE);
			intent.putExtra(ACTION_MESSAGE_EXTRA_TYPE, MessageType.TASK);
			intent.putExtra(ACTION_TASK_EXTRA_STATUS, taskStatus);
			LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}
	
	/**
	 * Goes out under its own action rather than ACTION_MESSAGE, so a receiver must register for
	 * ACTION_AUTODELETE_STATE_CHANGE separately to get it.
	 */
	public static void sendAutoDeleteStateChanged() {
		try {
			Intent intent = new Intent(ACTION_AUTODELETE_STATE_CHANGE);
			LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent);
		} catch (Exception e) {
			ExceptionHandling.handleException(e);
		}
	}
	
}
