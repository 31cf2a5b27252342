/*
 * Checks the settings screen opened from the home screen. The @Before seeds a guest type and
 * token, and stores the access key that data.json gives under "authorize", so settings requests
 * carry the key the server knows. openSettings taps the settings row and waits for the screen. The
 * tests cover logout after a QQ login back to a fresh guest, the toast a guest gets instead, and
 * the shown cache size and its clearing. The clearing goes through ShadowCachePackageManager,
 * which works on the app's real cache folders.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.LoginDatabase;
import com.welmemex.fragment.SettingFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, opened from the home screen: logout back to a new guest, and the cache size.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("type", "0").putString("token_new", "guest-token").commit();
		// the access key the start-up authorization stored
		new AppPreferences(app).setLoginAccessKey(JSON.parseObject(new String(Files.readAllBytes(
				new File("stubs/server/data.json").toPath()), "UTF-8")).getJSONObject("authorize").getString("accesskey"));
	}

	/** Opens the home screen and taps its settings row. */
	static HomeFragmentActivity openSettings() {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		home.findViewById(R.id.setting_layout).performClick();
		// The fragment loads as the looper runs; waiting for its logout row keeps later lookups
		// from answering null.
		assertTrue(StandIn.runUntil(() -> home.findViewById(R.id.f_st_loginout_lay) != null, 15000));
		return home;
	}

	@Test
	public void logoutReturnsToANewGuest() {
		LoginTest.loginThrough(R.id.qq_relayout);
		// Kept from before the logout, so the login row stored for it can be looked up afterwards.
		String userToken = YiMShowApplication.getToken();
		HomeFragmentActivity host = openSettings();
		host.findViewById(R.id.f_st_loginout_lay).performClick();
		// Logout asks the server for a new guest token; the test waits until the token starts with
		// "guest-".
		assertTrue(StandIn.runUntil(() -> YiMShowApplication.getToken().startsWith("guest-"), 10000));
		assertEquals("0", YiMShowApplication.getType());
		// The new token must differ from the one seeded in setUp, so a token merely left in place
		// does not pass.
		assertFalse("guest-token".equals(YiMShowApplication.getToken()));
		LoginDatabase db = new LoginDatabase(app);
		db.open();
		Cursor cursor = db.queryLogin(userToken);
		// No row is left for the signed-in user's token after logout.
		assertEquals(0, cursor.getCount());
		db.close();
		// the home shows the guest again; the favourites hear of it
		assertEquals(host.getString(R.string.login), ((TextView) host.findViewById(R.id.leftusername)).getText().toString());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// A missing extra becomes "null" through string concatenation; the LOGGED_OUT entry
			// below expects exactly that.
			sent.add(i.getAction() + " " + i.getStringExtra("userstate"));
		}
		assertTrue(sent.toString(), sent.contains("com.m_cookie.intent.action.LOGGED_OUT null"));
		assertTrue(sent.toString(), sent.contains("com.welmemex.service.userstate userchange"));
	}

	@Test
	public void aGuestIsToldHeIsNotLoggedIn() {
		HomeFragmentActivity host = openSettings();
		host.findViewById(R.id.f_st_loginout_lay).performClick();
		// The result is ignored; if no toast came, the assert on the next line reports it.
		StandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		assertEquals("guest-token", YiMShowApplication.getToken());
	}

	@Test
	public void showsAndClearsTheCache() throws Exception {
		// 1536 bytes is 1.5 × 1024, which the screen shows as "1.50KB" once the shadow sums the
		// cache folder.
		Files.write(new File(app.getCacheDir(), "cached").toPath(), new byte[1536]);
		HomeFragmentActivity host = openSettings();
		TextView size = (TextView) host.findViewById(R.id.cacheSize);
		assertTrue(StandIn.runUntil(() -> size.getText().length() > 0, 2000));
		assertEquals("1.50KB", size.getText().toString());
		// the pictures' storage is mounted and has less than 10 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block stats for the external storage path, which the cleanup reads before it
		// frees anything.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		host.findViewById(R.id.f_st_del).performClick();
		// By the time the click returns, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(StandIn.runUntil(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
		// The shadow's freeStorageAndNotify deleted the file written above.
		assertEquals(0, app.getCacheDir().list().length);
		// A new settings screen measures again, so "0B" shows that the files are gone and not a
		// stale label.
		TextView again = (TextView) openSettings().findViewById(R.id.cacheSize);
		assertTrue(StandIn.runUntil(() -> again.getText().length() > 0, 2000));
		assertEquals("0B", again.getText().toString());
		// Sizes under 1024 bytes stay in bytes with no decimals.
		assertEquals("500B", SettingFragment.formatSize(500));
		// 2.25 × 2^20 = 2359296 bytes; dividing by 1024 twice gives "2.25MB", two decimals.
		assertEquals("2.25MB", SettingFragment.formatSize((long) (2.25 * (1 << 20))));
	}
}
