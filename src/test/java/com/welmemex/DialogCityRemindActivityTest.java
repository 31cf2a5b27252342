/*
 * Robolectric test of the "switch to the located city?" dialog activity, with CityGeocoder
 * installed as the Geocoder shadow. It sets a location, checks that the window floats and shows
 * the located city's name, then checks both answers. Confirm returns data true, and the back key
 * finishes with RESULT_OK and data false.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Switch to the located city?" (DialogCityRemindActivity), as the home lists ask it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoder.class)
public class DialogCityRemindActivityTest {

	@Test
	public void aFloatingDialogThatAnswersTheChoice() {
		// This point lies within CityGeocoder's one-degree limit of 上海市, so the message names that
		// city.
		Places.locate(31.23, 121.47);
		DialogCityRemindActivity activity = Robolectric.buildActivity(DialogCityRemindActivity.class, new Intent()).setup().get();
		assertTrue(activity.getWindow().isFloating());
		assertEquals("\"衣美秀\"定位您在上海市,是否切换？", ((TextView) activity.findViewById(R.id.dialog_content)).getText().toString());
		activity.findViewById(R.id.dialog_btn_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("data", false));

		// A second instance, so the back key is tested on an unanswered dialog.
		activity = Robolectric.buildActivity(DialogCityRemindActivity.class, new Intent()).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The default of true means the false must be present in the intent itself.
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("data", true));
	}
}
