/*
 * Checks how AppsLoadService handles a download the StandInServer cannot serve. The service is
 * started with an id, a URL to a missing file and a name, and the test waits for its broadcasts.
 * The shared static lists in YiMShowApplication are cleared first, so leftovers from other tests
 * cannot hide what the service leaves behind.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.welmemex.app.AppsLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsLoadServiceTest {

	/** A download the server cannot serve broadcasts the error with the id, leaves no file and no list entry. */
	@Test
	public void failedDownloadBroadcastsErrorAndLeavesNothing() {
		String base = StandIn.start().baseUrl();
		YiMShowApplication.downloadingAppIds.clear();
		YiMShowApplication.activeList.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsLoadService.class);
		intent.putExtra("id", "9");
		intent.putExtra("url", base + "/files/missing.apk");
		intent.putExtra("name", "无此应用");
		Robolectric.buildService(AppsLoadService.class, intent).create().startCommand(0, 1);

		Application app = RuntimeEnvironment.getApplication();
		// The wait ends as soon as the latest broadcast is APP_LOAD_ERROR, while the first
		// broadcast must have announced the download.
		assertTrue(StandIn.runUntil(() -> last(shadowOf(app).getBroadcastIntents()).getAction().equals("APP_LOAD_ERROR"), 15000));
		assertEquals("9", last(shadowOf(app).getBroadcastIntents()).getStringExtra("id"));
		assertEquals("APP_LOADING_NOW", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(YiMShowApplication.downloadingAppIds.isEmpty());
		assertTrue(YiMShowApplication.activeList.isEmpty());
		File dir = new File(Environment.getExternalStorageDirectory(), "YImeishow/apkload");
		// Neither the finished file nor a .tmp partial file may remain.
		assertFalse(new File(dir, "9.apk").exists() || new File(dir, "9.apk.tmp").exists());
	}

	private static Intent last(List<Intent> intents) {
		// An empty list yields an Intent with an empty action, so the polling lambda can call
		// getAction().equals before any broadcast has arrived.
		return intents.isEmpty() ? new Intent("") : intents.get(intents.size() - 1);
	}
}
