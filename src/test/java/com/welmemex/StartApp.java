/*
 * Walks the app from SplashActivity through every screen it opens and prints what each screen
 * shows, without asserting anything. start() plants a last known GPS fix and builds the splash. It
 * then loops: it waits for the current activity to start another, builds that one from the
 * captured intent and passes it to show(). When nothing starts, drive() does what the user would
 * do on that screen, or the walk ends. show() prints the visible texts found by collect(), the
 * latest toast and any showing dialog, then draws the window into a numbered PNG.
 */
package com.welmemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the server stand-in, points the app at it, launches
 * SplashActivity and follows the app until it settles, printing each screen it reaches (the
 * activity and the texts it shows) and saving a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = CityGeocoder.class)
public class StartApp {
	/**
	 * Relative to the working directory. start() creates it before show() writes the first
	 * screenshot.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Screenshot counter shared by every show() call. It is pre-incremented, so the first file is
	 * 01-SplashActivity.png and the files sort in the order the screens were reached.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		System.out.println("server stand-in at " + StandIn.start().baseUrl());
		// the device's position, as the platform's location service gives it (Beijing)
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.933);
		location.setLongitude(116.454);
		location.setTime(System.currentTimeMillis());
		// Planted before the splash is built, so any location lookup made while the app starts
		// already finds this fix.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(current, "");
		// Capped at 20 transitions, so a screen that keeps starting activities cannot keep the
		// walk going forever.
		for (int step = 0; step < 20; step++) {
			final Activity shown = current;
			// Waits up to 10 s for this screen to start another. getNextStartedActivity then
			// consumes the intent, so the next round does not see it again.
			StandIn.runUntil(() -> shadowOf(shown).peekNextStartedActivity() != null, 10000);
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next == null) {
				if (!drive(shown)) {
					break;
				}
				continue;
			}
			// Replays the captured intent into a new activity of its target class, so the extras
			// set by the previous screen reach it.
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(current, "");
		}
		// The condition never holds, so this only lets queued work and answers run for 3 s before
		// the last capture.
		StandIn.runUntil(() -> false, 3000);
		show(current, " (settled)");
	}

	/** What a user does on a screen that waits for them; false where there is nothing to do. */
	private boolean drive(Activity activity) throws Exception {
		if (activity instanceof GuideActivity) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
			// Starts at 1 because page 0 was captured when the guide was first shown. With four
			// pages, the notes read page 2 to page 4.
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page, false);
				StandIn.runUntil(() -> false, 200);
				show(activity, " page " + (page + 1));
			}
			System.out.println("-> tap " + ((TextView) activity.findViewById(R.id.into_app_btn)).getText());
			activity.findViewById(R.id.into_app_btn).performClick();
			return true;
		}
		return false;
	}

	private void show(Activity activity, String note) throws Exception {
		// Gives pending callbacks 300 ms to fill the screen before its texts are read and it is
		// drawn.
		StandIn.runUntil(() -> false, 300);
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + note + ": " + texts);
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("   toast: " + toast);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> dialogTexts = new ArrayList<String>();
			collect(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("   dialog: " + dialogTexts);
		}
		// A window that was never laid out has width 0, and createBitmap would fail on it. Such a
		// window is laid out at 540x960 px, which is 360x640 dp at the hdpi scale of 1.5 set in
		// the class config.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 540, 960);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Filled with white first, so areas that have no background are not transparent in the
		// PNG.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot " + file);
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible returns at once, so none of its children's texts are
		// collected either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. The texts are collected depth-first, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
