/*
 * Tests the About screen reached from the main menu. The first test checks that it shows the
 * version text and that its developer, support and three store entries start a web intent, a mail
 * chooser and market intents. The second test checks the store fallback. With activity resolution
 * enforced and no handler, nothing starts and the failed-start toast appears. Once an app answers
 * https, the web store page starts instead.
 */
package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.elvefen.unlimitedcalllog.activity.AboutActivity;
import com.elvefen.unlimitedcalllog.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** About, opened from the main menu. */
public class AboutTest extends AppTestBase {

	private static AboutActivity openAbout() throws Exception {
		MainActivity main = AppTestBase.<MainActivity>startApp().get();
		menu(main, text(R.string.title_about));
		// The menu click only records the About intent, so the activity is built here from that
		// record.
		return startedActivity(AboutActivity.class).get();
	}

	/** An app on the device that answers VIEW intents of this scheme. */
	private static void answers(String scheme) {
		// Registers a viewer activity with a VIEW filter for the scheme. With checkActivities on,
		// intents of that scheme then resolve instead of throwing.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName("org.example." + scheme, "Viewer");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(app, filter);
	}

	@Test
	public void showsVersionAndOpensDeveloperSupportAndStorePages() throws Exception {
		AboutActivity about = openAbout();
		assertTrue(texts(screen(about)).contains("3.1.1"));

		click(screen(about), text(R.string.layout_about_developer));
		assertEquals(Uri.parse(text(R.string.about_http)), startedIntent().getData());

		click(screen(about), text(R.string.layout_about_support));
		// Support starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
		Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { text(R.string.about_emailto) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		String[][] pages = { { text(R.string.layout_about_rating), "com.elvefen.unlimitedcalllog" },
				{ text(R.string.layout_about_clm), "com.elvefen.calllog" },
				{ text(R.string.layout_about_clb), "com.elvefen.calllogsmsbackup" } };
		// Each click records one intent, and startedIntent takes it off the queue, so each check
		// sees only the intent from its own click.
		for (String[] page : pages) {
			click(screen(about), page[0]);
			Intent store = startedIntent();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(Uri.parse("market://details?id=" + page[1]), store.getData());
		}
	}

	@Test
	public void storePageFallsBackToTheWebThenToAnError() throws Exception {
		AboutActivity about = openAbout();
		// From here on, startActivity throws when no activity resolves, so both the market and the
		// web attempts fail and AppStore shows its error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(screen(about), text(R.string.layout_about_rating));
		assertNull(startedIntent());
		assertEquals(text(R.string.errmessage_failedstartactivity), ShadowToast.getTextOfLatestToast());

		// Only https answers, so the market attempt still fails and the fallback page is the one
		// started.
		answers("https");
		click(screen(about), text(R.string.layout_about_rating));
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.elvefen.unlimitedcalllog"), startedIntent().getData());
	}
}
