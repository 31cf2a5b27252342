/*
 * Checks the "me" screen of a user who signed in through the QQ row. The @Before seeds guest
 * values in the default preferences, starts the StandIn server and runs LoginTest's QQ login, so
 * every test starts signed in. openMe drives the home screen to the me fragment and runs the
 * looper until the fragment's views exist. image answers which drawable resource an ImageView
 * shows, and the bind states are read that way. The tests cover the profile and the Weibo bind,
 * expired tokens, and the e-mail dialog's check on its input.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * "Me", opened from the home screen's header after a QQ login: the profile from the login row,
 * the bind switches and the safety e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Built over the test application; expiredTokensShowUnbound writes the bind flag and the QQ
	 * expiry through it before the screen opens.
	 */
	AppPreferences prefs;

	@Before
	public void qqUser() {
		// Must come first: it points the app's URLs at the local server that answers the login.
		StandIn.start();
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		// commit rather than apply, so the guest type and token are on disk before the login reads
		// them.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("type", "0").putString("token_new", "guest-token").commit();
		LoginTest.loginThrough(R.id.qq_relayout);
	}

	/** Opens the home screen and taps the menu header, which opens "me" for a signed-in user. */
	static ActivityController<HomeFragmentActivity> openMe() {
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		ListView menu = (ListView) home.get().findViewById(R.id.actions);
		// Position 0 of the menu adapter is the header; a fresh view for it is built and clicked
		// instead of a laid-out child.
		menu.getAdapter().getView(0, null, menu).performClick();
		// The fragment appears only as the looper runs; the wait (up to 15 s) for its username
		// view keeps the callers' findViewById calls from answering null.
		assertTrue(StandIn.runUntil(() -> home.get().findViewById(R.id.f_me_username) != null, 15000));
		return home;
	}

	static int image(Activity host, int id) {
		// Answers the resource id the drawable was built from, so callers compare it with
		// R.drawable ids; a view that is not an ImageView or has no drawable makes this fail.
		return shadowOf(((ImageView) host.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheUserAndBindsWeibo() {
		HomeFragmentActivity host = openMe().get();
		assertTrue(((TextView) host.findViewById(R.id.f_me_username)).getText().toString().startsWith("QQ用户"));
		// After the QQ login the QQ zone image is the 01 drawable and Weibo the 02 one; the tap
		// below must turn Weibo to 01.
		assertEquals(R.drawable.mefragment_qqzone01, image(host, R.id.qqzone_image));
		assertEquals(R.drawable.mefragment_sina02, image(host, R.id.weibo_image));

		host.findViewById(R.id.weibo_image).performClick();
		// The bind finishes asynchronously, so the test waits for the drawable to change instead
		// of asserting right after the click.
		assertTrue(StandIn.runUntil(() -> image(host, R.id.weibo_image) == R.drawable.mefragment_sina01, 15000));
		// a logged-in user only binds: the QQ account stays
		assertEquals("3", YiMShowApplication.getType());
	}

	@Test
	public void expiredTokensShowUnbound() {
		prefs.setWeiboBind(true);
		// The Weibo token in that SDK's preference file expired one second ago while the bind flag
		// above is true, so the screen must go by the expiry and not by the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
				.putString("token_weibo", "old").putLong("expiresTime", System.currentTimeMillis() - 1000).commit();
		// The QQ expiry is stored as a string of epoch milliseconds, here one second in the past.
		prefs.setTencentExpiresIn(String.valueOf(System.currentTimeMillis() - 1000));
		HomeFragmentActivity host = openMe().get();
		assertEquals(R.drawable.mefragment_sina02, image(host, R.id.weibo_image));
		assertEquals(R.drawable.mefragment_qqzone02, image(host, R.id.qqzone_image));
	}

	@Test
	public void safetyEmailNeedsAtAndADotAfterIt() {
		ActivityController<HomeFragmentActivity> me = openMe();
		me.get().findViewById(R.id.binding01).performClick();
		// The dialog is built from the intent that the click recorded; under Robolectric a started
		// activity is only recorded, not run.
		EmailSettingDialogActivity dialog = Robolectric.buildActivity(EmailSettingDialogActivity.class,
				shadowOf(me.get()).getNextStartedActivity()).setup().get();
		EditText edit = (EditText) dialog.findViewById(R.id.email_editText);
		// Refused in turn: no "@", "@" with no dot after it, and a dot only before the "@". The
		// dialog stays open for each.
		for (String refused : new String[] { "me.site", "me@site", "me.x@site" }) {
			edit.setText(refused);
			dialog.findViewById(R.id.email_dialog_btn_confirm).performClick();
			assertFalse(refused, dialog.isFinishing());
		}
		edit.setText("me@site.cn");
		dialog.findViewById(R.id.email_dialog_btn_confirm).performClick();
		assertTrue(dialog.isFinishing());
		// Pausing and resuming makes the screen reread the saved address; without it the label
		// could still show the old value.
		me.pause().resume();
		assertEquals("邮箱：me@site.cn", ((TextView) me.get().findViewById(R.id.f_me_safeemail)).getText().toString());
	}
}
