/*
 * Checks that the contact cache resolves the call logs' numbers to shared ContactInfo objects,
 * loads and caches contact photos, and follows starred changes made through the contacts provider.
 * A photo row is inserted before the app starts, so the first cache build already sees it. Later,
 * the AsyncTask executor is swapped for a list, so the test itself decides when each background
 * rebuild runs relative to provider changes and their reports.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.data.LogInfo;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.manager.DBMonitor.DataChange;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Contact names, photos and starred state for the logs' numbers. */
public class ContactCacheTest extends AppTestBase {

	/**
	 * Scans LogManager's logs in order and returns the first whose number equals the argument
	 * exactly, so a number written with separators never matches. A missing number fails the test
	 * with that number in the message, instead of letting a null reach the assertions.
	 */
	private static LogInfo log(String number) {
		for (LogInfo log : LogManager.instance().getLogs()) {
			if (log.mNumber.equals(number)) {
				return log;
			}
		}
		throw new AssertionError("no log of " + number);
	}

	@Test
	public void logsShowNamesPhotosAndStarred() throws Exception {
		fillSample();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 8x8 image encoded as PNG gives real, decodable photo bytes, and the photo comes
		// back as a BitmapDrawable.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		ContentValues photo = new ContentValues();
		photo.put(Data.CONTACT_ID, 1); // Anna Berg
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		resolver().insert(Data.CONTENT_URI, photo);
		// The photo row is written before startApp, so the first read of the contacts already
		// includes it.
		MainActivity main = AppTestBase.<MainActivity>startApp().get();

		ContactInfo anna = log("+15555550101").getContactInfo();
		assertEquals("Anna Berg", log("+15555550101").getContactName());
		// Two numbers of one contact give the very same ContactInfo object, not two equal copies.
		assertSame(anna, log("+15555550102").getContactInfo());
		assertEquals("Ben Carter", log("+15555550103").getPrimaryName());
		// A number with no contact has an empty contact name, while getPrimaryName falls back to
		// the number itself.
		assertEquals("", log("+15555550199").getContactName());
		assertEquals("+15555550199", log("+15555550199").getPrimaryName());

		Drawable unknown = ThemeUtils.instance().getContactUnknown(main, false);
		Drawable annaPhoto = ContactImageManager.instance().getContactImage(main, anna.mPhotoId);
		assertTrue(annaPhoto instanceof BitmapDrawable);
		assertNotSame(unknown, annaPhoto);
		// The cached lookup returns the same instance that the earlier getContactImage call
		// produced for this photo id.
		assertSame(annaPhoto, ContactImageManager.instance().getContactImageCached(main, anna.mPhotoId));
		ContactInfo ben = log("+15555550103").getContactInfo();
		// A contact without a photo gets the theme's unknown drawable itself, not a copy of it.
		assertSame(unknown, ContactImageManager.instance().getContactImage(main, ben.mPhotoId));

		assertFalse(ben.mIsStared);
		assertTrue(ContactManager.instance().updateContactFavorite(ben.mContactId, true));
		Cursor c = resolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, ben.mContactId),
				new String[] { Contacts.STARRED }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
		// the provider's change reaches the cache and the logs
		idle();
		// The star written to the provider now shows on the log's ContactInfo and in the favourite
		// list read with an empty filter.
		assertTrue(log("+15555550103").getContactInfo().mIsStared);
		assertTrue(ContactManager.instance().getFavoriteList("").contains(log("+15555550103").getContactInfo()));

		// a change reported while a rebuild runs, after its read, is built in after it
		final List<Runnable> background = new ArrayList<Runnable>();
		// From here on, each AsyncTask's background work is queued in this list instead of
		// running. It runs only when the test removes and runs it, oldest first.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ContactManager.instance().updateContactFavorite(ben.mContactId, false);
		idle();
		// Idling lets the unstar start a rebuild whose background read is queued. Running that one
		// job performs the read before the next provider change is made.
		background.remove(0).run();
		// This star is written after that read, then reported directly while the first rebuild's
		// result is still waiting on the main looper.
		ContactManager.instance().updateContactFavorite(log("+15555550104").getContactInfo().mContactId, true);
		ContactManager.instance().onDataChange(DataChange.CONTACT_CHANGE); // as DBMonitor reports it
		// Round one delivers the first rebuild's result on the main looper and runs any job the
		// report queued; round two delivers the result of that second rebuild.
		for (int round = 0; round < 2; round++) { // the rebuild ends, then the report asks for another
			shadowOf(Looper.getMainLooper()).idle();
			while (!background.isEmpty()) {
				background.remove(0).run();
			}
		}
		// Passing means the change made after the first read was not lost when that read's result
		// landed.
		assertTrue(log("+15555550104").getContactInfo().mIsStared);
	}
}
