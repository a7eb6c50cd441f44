package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Finds and clicks what the user sees on the screens, menus and dialogs. */
public abstract class ScreenTestBase extends AppTestBase {

	/** The first shown TextView under root whose text is the given one, or null. */
	protected static TextView find(View root, String text) {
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

	/** The texts shown under root, in screen order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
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

	/** Clicks the text as a finger would (the nearest view that takes the click), then lets the work it queued run. */
	protected static void click(View root, String text) {
		press(root, text);
		idle();
	}

	protected static void press(View root, String text) {
		View view = find(root, text);
		assertNotNull("no text on screen: " + text, view);
		while (!view.hasOnClickListeners()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The window of the dialog shown last. */
	protected static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Menu key, then the item of the popup menu. */
	protected static void menu(Activity activity, String item) {
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/** Builds the next activity that the program started, from its recorded intent. */
	protected static <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	protected static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}
