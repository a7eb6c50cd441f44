/*
 * Sets up the device data the tests start from. The three providers are registered with
 * Robolectric; then each line of the sample file, split at '|', becomes inserts through the
 * resolver. A contact line adds one phone row per comma-separated number, with the first marked
 * primary. Times count back from the given now, and a line of any other shape throws.
 */
package com.elvefen.unlimitedcalllog.stubs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the data on a device: registers the stand-in providers with Robolectric and fills
 * them through ContentResolver.insert from a sample file (format in stubs/sample-device.txt).
 */
public final class SampleDevice {

	public static final File SAMPLE = new File("stubs/sample-device.txt");

	private SampleDevice() {
	}

	public static void registerProviders() {
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
	}

	public static void fill(ContentResolver resolver, File file) throws IOException {
		fill(resolver, file, System.currentTimeMillis());
	}

	/** Times in the file count back from now. */
	public static void fill(ContentResolver resolver, File file, long now) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; ++i) {
				f[i] = f[i].trim();
			}
			ContentValues values = new ContentValues();
			if (f[0].equals("contact") && f.length == 5) {
				values.put(Contacts.DISPLAY_NAME, f[1]);
				values.put(Contacts.STARRED, Integer.parseInt(f[2]));
				values.put(Contacts.TIMES_CONTACTED, Integer.parseInt(f[3]));
				long contactId = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
				String[] numbers = f[4].split(",");
				for (int i = 0; i < numbers.length; ++i) {
					ContentValues phone = new ContentValues();
					phone.put(Phone.CONTACT_ID, contactId);
					phone.put(Phone.NUMBER, numbers[i].trim());
					phone.put(Phone.IS_PRIMARY, i == 0 ? 1 : 0);
					resolver.insert(Phone.CONTENT_URI, phone);
				}
			} else if (f[0].equals("call") && f.length == 5) {
				values.put(Calls.DATE, ago(now, f[1]));
				values.put(Calls.NUMBER, f[2]);
				values.put(Calls.TYPE, callType(f[3]));
				values.put(Calls.DURATION, Integer.parseInt(f[4]));
				resolver.insert(Calls.CONTENT_URI, values);
			} else if (f[0].equals("sms") && f.length == 5) {
				values.put("date", ago(now, f[1]));
				values.put("address", f[2]);
				values.put("type", smsType(f[3]));
				values.put("body", f[4]);
				resolver.insert(SmsProvider.CONTENT_URI, values);
			} else {
				throw new IllegalArgumentException("Bad line in " + file + ": " + line);
			}
		}
	}

	/** "D HH:MM" before now. */
	private static long ago(long now, String field) {
		String[] parts = field.split("[ :]+");
		long minutes = Long.parseLong(parts[0]) * 24 * 60 + Long.parseLong(parts[1]) * 60
				+ Long.parseLong(parts[2]);
		return now - minutes * 60 * 1000;
	}

	private static int callType(String direction) {
		switch (direction) {
		case "in":
			return Calls.INCOMING_TYPE;
		case "out":
			return Calls.OUTGOING_TYPE;
		case "missed":
			return Calls.MISSED_TYPE;
		case "rejected":
			return Calls.REJECTED_TYPE;
		default:
			throw new IllegalArgumentException("Bad call direction: " + direction);
		}
	}

	private static int smsType(String direction) {
		switch (direction) {
		case "in":
			return Telephony.Sms.MESSAGE_TYPE_INBOX;
		case "out":
			return Telephony.Sms.MESSAGE_TYPE_SENT;
		default:
			throw new IllegalArgumentException("Bad SMS direction: " + direction);
		}
	}
}
