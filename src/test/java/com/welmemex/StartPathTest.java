/*
 * Covers the start path under Robolectric. It checks the splash's round trip to the StandIn server
 * and the preferences and static flags that round trip leaves. It also checks the update offer,
 * what happens when the server cannot be reached, the splash handler's delay, exiting from the
 * splash, and the guide. Most tests go through runSplash(), which builds SplashActivity and waits
 * for it to start the next screen. Tests that need a dead server bind a ServerSocket to port 0,
 * note the free port and close the socket, so connections to that port are refused.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.database.EventLogTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The start: splash, authorize, guest login, guide. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * The application's default preferences, where the splash saves token_new, nickname and type.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns null if nothing was started before the timeout. getNextStartedActivity also consumes
	 * the intent, so a second call would see nothing.
	 */
	private Intent runSplash(long timeoutMillis) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StandIn.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, timeoutMillis);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartAuthorizesLogsInAsGuestAndOpensTheGuide() throws Exception {
		StandIn.start();
		Intent next = runSplash(15000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// A first start has no saved account, so the token the splash stores must carry the guest-
		// prefix and the application type must be 0.
		assertTrue(prefs().getString("token_new", "").startsWith("guest-"));
		assertEquals("0", YiMShowApplication.getType());
		assertEquals("", prefs().getString("nickname", null));
		AppPreferences appPrefs = new AppPreferences(RuntimeEnvironment.getApplication());
		assertEquals("ak-5f2c1e", appPrefs.getLoginAccessKey());
		assertEquals("/upload/splash/1.png", appPrefs.getSplashlogoUrl());
		assertTrue(YiMShowApplication.pushEnabled);
		assertFalse(YiMShowApplication.updateFlag);
		// The event log file is written asynchronously, so the test waits up to 2 s for it to
		// exist before reading it. Its first entry must be the enter event under type 0.
		StandIn.runUntil(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), EventLogTask.LOG_FILE).exists(), 2000);
		String log = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), EventLogTask.LOG_FILE).toPath()), StandardCharsets.UTF_8);
		assertTrue(log.startsWith("0||enter|"));
	}

	/** Under native graphics, a second start shows the splash image that the first one's home downloaded, then goes home. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSecondStartShowsTheDownloadedSplashImage() throws Exception {
		// a first download that fails leaves no file, so the next start downloads again
		StandIn.start();
		runSplash(15000);
		// Aims the thumbnail base at port 9 on localhost, so this first home screen's splash image
		// download never reaches the StandIn server.
		UrlConfig.thumbPicUrl = "http://127.0.0.1:9/thumb.php?url=";
		Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		// Lets that first download attempt end before the server is started again.
		StandIn.runUntil(() -> false, 3000);
		StandIn.start();
		runSplash(15000);
		Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		File splash = new File(Environment.getExternalStorageDirectory() + "/YImeishow/homepage/splash.jpg");
		// Only the second home screen can produce the file. The test waits up to 15 s for it to be
		// non-empty before starting the splash again.
		assertTrue(StandIn.runUntil(() -> splash.length() > 0, 15000));
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.splash_image_bg)).getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeFile("stubs/server/img/purple.png");
		// Only the width and the top-left pixel are compared. That is enough to show the splash
		// decoded the served purple.png.
		assertEquals(served.getWidth(), shown.getWidth());
		assertEquals(served.getPixel(0, 0), shown.getPixel(0, 0));
		StandIn.runUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 15000);
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewerVersionInTheAuthorizeAnswerOffersTheUpdate() throws Exception {
		JSONObject data = StandIn.data();
		// Edits the authorize answer before it is served. Because the server is separate, the
		// expected update link is built from its own base URL.
		data.getJSONObject("authorize").getJSONObject("newversion").getJSONObject("android").put("version", "1.62.103");
		StandInServer newer = StandIn.serve(data);
		try {
			runSplash(15000);
			assertTrue(YiMShowApplication.updateFlag);
			assertEquals(newer.baseUrl() + "/files/welmemex.apk", new AppPreferences(RuntimeEnvironment.getApplication()).getUpdateUrl());
		} finally {
			newer.stop();
			YiMShowApplication.updateFlag = false;
		}
	}

	@Test
	public void withTheServerDownTheSplashShowsItsErrorAndStays() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		StandIn.pointAt("http://127.0.0.1:" + port);
		// With the connection refused, nothing is started within 3 s, and the failure shows up
		// only as the toast.
		assertNull(runSplash(3000));
		assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSplashStaysAtLeastItsTimeAfterResuming() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		// Here the port is read before the socket is closed. The effect is the same: a free port
		// that refuses connections.
		StandIn.pointAt("http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Message 0 is sent by hand. After one idle, the splash must have queued a delayed message
		// 1 and started nothing yet.
		splash.handler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.handler.hasMessages(1));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// Moving the looper on by 1500 ms runs the delayed message, which must start GuideActivity
		// even though the server was unreachable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** The user confirms exit; the guest login's answer that comes after the splash is gone opens nothing. */
	@Test
	public void anAnswerAfterTheConfirmedExitOpensNothing() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		StandIn.pointAt("http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		// Back opens a confirm dialog, and its positive button must finish the splash.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		// The activity goes through pause, stop and destroy before the late message 0 arrives. The
		// handler must then start nothing for a destroyed splash.
		controller.pause().stop().destroy();
		splash.handler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void theGuideShowsFourPagesAndItsLastPageOpensHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		View into = guide.findViewById(R.id.into_app_btn);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 2 is the third of the four pages. The enter button stays gone there and shows only
		// on index 3, the last page.
		pager.setCurrentItem(2);
		assertEquals(View.GONE, into.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, into.getVisibility());
		into.performClick();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
