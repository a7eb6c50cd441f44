/*
 * Runs the app once with sample data. It fills the providers, starts the launcher activity and its
 * service through startApp, draws the decor view into a bitmap of the window's size and saves it
 * as a PNG under target. It then prints the non-empty texts of the shown TextViews in screen
 * order.
 */
package com.elvefen.unlimitedcalllog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: plays the host for one run of the app. Fills the stand-in providers from
 * stubs/sample-device.txt, starts the launcher activity from the manifest and the service that it
 * started, lets their work finish, renders the window into target/screen.png and prints the texts
 * on screen. Run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (its name is no test name, so mvn -B test leaves it out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		fillSample();
		Activity activity = startApp().get();

		View root = activity.getWindow().getDecorView().getRootView();
		// The size comes from the window laid out for the Config qualifiers. The NATIVE graphics
		// mode makes draw render actual pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			// The quality argument does not matter for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		for (String text : texts(root)) {
			if (!text.isEmpty()) {
				System.out.println(text);
			}
		}
	}
}
