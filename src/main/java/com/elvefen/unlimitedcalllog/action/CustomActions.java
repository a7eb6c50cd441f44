/*
 * Static helpers that turn a user choice into an Android intent or dialog: calling, messaging,
 * viewing or adding a contact, copying to the clipboard, deleting or exporting call-log entries,
 * sending feedback and opening the support page. Most helpers wrap their work in try/catch and
 * report any failure as a long toast through showError. Deleting and exporting for one contact
 * first gather the matching entries from LogManager by contact key. They then show a confirmation
 * or format dialog, and that dialog's listener does the real work later, when the user answers.
 */
package com.elvefen.unlimitedcalllog.action;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.activity.BaseActivity;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.dialog.DialogBase;
import com.elvefen.unlimitedcalllog.dialog.OptionsDlg;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.CSVExporter;
import com.elvefen.unlimitedcalllog.util.ExceptionHandling;
import com.elvefen.unlimitedcalllog.util.XMLExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class CustomActions {
	/**
	 * ACTION_CALL with a "voicemail" URI, whose scheme-specific part is empty, places the call
	 * directly rather than opening the dialer. A missing handler or a refused call permission ends
	 * in the catch as a toast.
	 */
	public static final void actionVoiceMail(final BaseActivity activity) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			Uri uri = Uri.fromParts("voicemail", "", null);
			callIntent.setData(uri);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(callIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	public static final void actionCall(final BaseActivity activity, final String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.fromParts encodes the number, so characters such as '#' in a service code stay
			// part of the dialled number instead of being read as a fragment.
			Uri uri = Uri.fromParts("tel", number, "#");
			callIntent.setData(uri);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(callIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * ACTION_SENDTO with an "sms:" URI opens a messaging app addressed to the number. The number
	 * is appended as given, with no encoding.
	 */
	public static final void actionMessage(final BaseActivity activity, final String number) {
		try {
			Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
			messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
			messageIntent.setData(Uri.parse("sms:" + number));
			activity.startActivity(messageIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * Sends the contact as an SMS body with no recipient, so the user picks one in the messaging
	 * app. The name goes on the first line and the number on the second: "Ann" and "555" become
	 * "Ann\n555" when the separator is "\n".
	 */
	public static final void actionShareContactMessage(final BaseActivity activity, final String number, final String contactName) {
		try {
			String sNewLine = System.getProperty("line.separator");
			// System.getProperty may return null, so "\n" is the fallback line separator.
			if (sNewLine == null) {
				sNewLine = "\n";
			}
			String message = contactName + sNewLine + number;
			Intent messageIntent = new Intent(Intent.ACTION_SENDTO);
			messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
			messageIntent.putExtra("sms_body", message);
			messageIntent.setData(Uri.parse("sms:"));
			activity.startActivity(messageIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	public static final void actionViewContact(final BaseActivity activity, final int contactId) {
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			// The id is appended as a path segment to Contacts.CONTENT_URI; for example, 42 gives
			// ".../contacts/42".
			viewIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
			activity.startActivity(viewIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	public static final void actionAddContact(final BaseActivity activity, final String number) {
		try {
			Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
			addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			// The insert form opens with the phone field already filled in, and the user completes
			// and saves the contact.
			addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			activity.startActivity(addContactIntent);
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * Before Honeycomb only the deprecated android.text.ClipboardManager exists, and it takes
	 * plain text. Later versions need a labelled ClipData. The two annotations let both branches
	 * build against an older minimum SDK. The "copied" toast appears after either branch.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static final void actionCopyClipboard(final BaseActivity activity, final String text) {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(AppContext.getResString(R.string.clipboard_label), text);
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(activity, R.string.clipboard_copied, Toast.LENGTH_LONG).show();
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * Does nothing when the id set is null or empty, or when the activity is null. Without
	 * confirmation it starts AsyncAction.deleteLogs at once. Otherwise it shows a dialog with the
	 * count filled in (three ids give a text formatted with 3), and it deletes only on a positive
	 * result.
	 */
	public static final void actionDeleteLogs(final BaseActivity activity, final HashSet<Integer> logIds, final boolean askForDelete) {
		try {
			if (logIds == null || logIds.size() == 0 || activity == null) {
				return;
			} else if (!askForDelete) {
				AsyncAction.deleteLogs(logIds);
			} else {
				DialogBase dlg = new DialogBase();
				dlg.setTitle(R.string.delete_title);
				dlg.setContentText(String.format(activity.getString(R.string.dialog_delete_items), logIds.size()));

				dlg.setPositiveText(R.string.dialog_ok);
				dlg.setNegativeText(R.string.dialog_no);
				dlg.setOnDialogResultListener(new DialogBase.OnDialogResultListener() {
					@Override
					public boolean onDialogResult(int dialogResult) {
						// 1 = positive button
						if (dialogResult == DialogBase.RESULT_POSITIVE) {
							AsyncAction.deleteLogs(logIds);
							return true;
						}
						return false;
					}
				});

				// The dialog is shown as a fragment of the activity's support manager with an
				// empty tag.
				dlg.show(activity.getSupportFragmentManager(), "");
			}
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * Collects the ids of every log whose contact key matches, ignoring case, and always asks for
	 * confirmation. If nothing matches, the set is empty and actionDeleteLogs returns without
	 * showing a dialog.
	 */
	public static final void actionDeleteAllLogsForContact(final BaseActivity activity, final String contactKey) {
		HashSet<Integer> ids = new HashSet<Integer>();
		for (LogInfo logInfo : LogManager.instance().getLogs()) {
			if (logInfo.getContactInfo().getKey().equalsIgnoreCase(contactKey)) {
				ids.add(logInfo.mId);
			}
		}
		actionDeleteLogs(activity, ids, true);
	}

	/**
	 * Filters the logs for one contact the same way, ignoring case, and passes them to the
	 * collection overload. An empty list still leads to the format dialog.
	 */
	public static final void actionExportCallLog(final BaseActivity activity, final String contactKey) {
		ArrayList<LogInfo> logs = new ArrayList<LogInfo>();
		for (LogInfo callLogInfo : LogManager.instance().getLogs()) {
			if (callLogInfo.getContactInfo().getKey().equalsIgnoreCase(contactKey)) {
				logs.add(callLogInfo);
			}
		}
		actionExportCallLog(activity, logs);
	}

	public static final void actionExportCallLog(final BaseActivity activity, final Collection<LogInfo> logs) {
		try {
			// Export writes to app-specific external storage, so without mounted media it shows a
			// toast and stops before any dialog appears.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				showError(activity, R.string.errmessage_noexternalstorage);
				return;
			}

			OptionsDlg dlg = OptionsDlg.newExportDlg();
			dlg.setOnOptionsDlgResultListener(new OptionsDlg.OnOptionsDlgResultListener() {
				@Override
				public void onOptionSelected(int optionId) {
					try {
						File file = null;
						boolean export = false;
						// option 1 = CSV, otherwise XML
						if (optionId == OptionsDlg.ExportCSV) {
							// The file names are fixed, so each export replaces the previous file
							// of the same format in the app's external files directory.
							file = new File(activity.getExternalFilesDir(null), "LogExport.csv");
							export = CSVExporter.exportCallLog(file, logs);
						} else {
							file = new File(activity.getExternalFilesDir(null), "LogExport.xml");
							export = XMLExporter.exportCallLog(file, logs);
						}

						// The share intent is sent only when the exporter reports success. A
						// failed export ends here with no message.
						if (export && file != null) {
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("text/htm");
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.export_subject));
							emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.export_body));
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							// Grants receiving apps read access to the attached file URI.
							emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(emailIntent);
						}
					} catch (final Exception ex) {
						showError(activity, R.string.errmessage_failedstartactivity);
					}
				}
			});

			dlg.show(activity.getSupportFragmentManager(), "");
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}
	}

	/**
	 * Builds a feedback e-mail whose body has three lines: package name with version name,
	 * manufacturer with model, and Android codename with release. The recipient comes from
	 * resources, and a chooser lets the user pick a mail app.
	 */
	public static final void actionSendFeedBack(final BaseActivity activity) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");

			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			String mailBody = pInfo.packageName + " " + activity.getResources().getString(R.string.about_version_title) + ": " + pInfo.versionName;
			mailBody += "\n" + activity.getResources().getString(R.string.feedback_phone) + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
			mailBody += "\n" + activity.getResources().getString(R.string.feedback_androidversion) + " " + android.os.Build.VERSION.CODENAME + " " + android.os.Build.VERSION.RELEASE;

			emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.feedback_emailsubject));
			String aEmailList[] = {AppContext.getResString(R.string.about_emailto)};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
			activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.feedback_sendemail)));
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity);
		}

	}

	public static final void actionViewSupportPage(final BaseActivity activity) {
		try { 
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			// The support page address comes from a string resource and is opened by whatever app
			// handles ACTION_VIEW for it.
			viewIntent.setData(Uri.parse(AppContext.getResString(R.string.about_http))); 
			activity.startActivity(viewIntent); 
		} catch (final Exception ex) {
			showError(activity, R.string.errmessage_failedstartactivity); 
		}

	}

	/**
	 * A null activity means no toast. A failure while showing the toast goes to ExceptionHandling,
	 * so reporting an error never throws to the caller.
	 */
	public static final void showError(final BaseActivity activity, final int resMessage) {
		try {
			if (activity != null) {
				Toast.makeText(activity, resMessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ExceptionHandling.handleException(ex);
		}
	}
}
