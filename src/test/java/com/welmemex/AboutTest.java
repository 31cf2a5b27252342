/*
 * Covers the about screen's update path: the version text, the check button's answer depending on
 * YiMShowApplication.updateFlag, and the download that follows. The offered update is set up by
 * hand through updateFlag and the update URL in AppPreferences. Accepting the dialog and sending
 * the progress to the background starts VersionService, and the download ends with an ACTION_VIEW
 * install intent for the saved APK. A separate test drives VersionService directly with a fixed
 * AppUpdater.downloadPercent to check its notification and that it stops itself once downloading
 * is cleared.
 */
package com.welmemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.app.VersionService;
import com.welmemex.util.AppUpdater;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * About: the version, and an update that the start-up authorization offered.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	Application app;
	StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void downloadsTheOfferedUpdate() throws Exception {
		// what the start-up stores when the authorization offers a newer version
		YiMShowApplication.updateFlag = true;
		// The URL points at a file served by the StandInServer; its bytes are compared with the
		// saved APK at the end.
		new AppPreferences(app).setUpdateUrl(server.baseUrl() + "/files/welmemex.apk");
		// from the settings' about row
		HomeFragmentActivity home = SettingsTest.openSettings();
		home.findViewById(R.id.aboutlayout).performClick();
		// The about screen is built from the intent the settings' about row started.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("1.62.102", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.about_chceknew).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's work run before the progress dialog is
		// looked up.
		ShadowLooper.idleMainLooper();
		// the progress dialog's "后台下载" leaves the progress to the notification
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing the background download is what starts VersionService.
		assertEquals(VersionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		File apk = new File(Environment.getExternalStorageDirectory(), "YImeishow/YiMshow.apk");
		// The install intent is started on the application rather than on the about activity, so
		// the test waits for it there.
		assertTrue(StandIn.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved APK must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/welmemex.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// The downloading flag is cleared once the download has finished.
		assertFalse(YiMShowApplication.isDownloading());
	}

	@Test
	public void noUpdateOffered() {
		YiMShowApplication.updateFlag = false;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_chceknew).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		// With no update offered, the check only shows a toast and creates no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backgroundDownloadShowsItsProgressUntilDone() {
		YiMShowApplication.setDownloading(true);
		AppUpdater.downloadPercent = 40;
		ServiceController<VersionService> service = Robolectric.buildService(VersionService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		TextView text = (TextView) shown.contentView.apply(app, null).findViewById(R.id.n_text);
		// The notification's custom view shows the percent, 40 here, followed by a trailing space.
		assertEquals("下载进度：40% ", text.getText().toString());

		YiMShowApplication.setDownloading(false);
		// Once the flag is cleared, advancing the looper by a second is enough for the service to
		// stop itself.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
