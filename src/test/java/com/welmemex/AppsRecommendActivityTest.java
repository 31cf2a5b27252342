/*
 * Drives the recommended-apps list against the StandInServer's app data: the first page holds two
 * apps and one refresh adds a third. Clicking a row's button only records a service start. The
 * test runs AppsLoadService itself from the captured intent. When the file arrives the row turns
 * from "下载" to "安装", and a second click starts the install intent. The static download lists are
 * cleared before each test because the rows read them.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.welmemex.app.AppsLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppsRecommendActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		YiMShowApplication.downloadingAppIds.clear();
		YiMShowApplication.activeList.clear();
	}

	private static TextView row(AppsRecommendActivity a, int position, int id) {
		// Rows are laid out after the list fills, so this waits for the row. If it never appears,
		// getChildAt returns null and the lookup fails.
		StandIn.runUntil(() -> a.listView.getChildCount() > position, 2000);
		return (TextView) a.listView.getChildAt(position).findViewById(id);
	}

	/** The list shows the server's apps; download brings the file and the row turns to install. */
	@Test
	public void downloadTurnsTheRowToInstall() throws Exception {
		AppsRecommendActivity a = Robolectric.buildActivity(AppsRecommendActivity.class).setup().get();
		assertTrue(StandIn.runUntil(() -> a.appList.size() == 2, 15000));
		assertEquals(2, a.appShowList.size());
		assertEquals("衣橱管家", row(a, 0, R.id.apps_list_item_name).getText().toString());
		assertEquals("下载", row(a, 0, R.id.apps_list_item_load).getText().toString());

		row(a, 0, R.id.apps_list_item_load).performClick();
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals("1", started.getStringExtra("id"));
		Robolectric.buildService(AppsLoadService.class, started).create().startCommand(0, 1);
		// The label changes only after the service finishes, so the test keeps re-reading the row.
		assertTrue(StandIn.runUntil(() -> "安装".contentEquals(row(a, 0, R.id.apps_list_item_load).getText()), 15000));
		File apk = new File(Environment.getExternalStorageDirectory(), "YImeishow/apkload/1.apk");
		// The downloaded file is named after the app id under YImeishow/apkload and holds the
		// served bytes.
		assertEquals("stand-in app package 1\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		row(a, 0, R.id.apps_list_item_load).performClick();
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Canonical paths are compared because the intent's path and the File may be written
		// differently while naming the same file.
		assertEquals(apk.getCanonicalPath(), new File(install.getData().getPath()).getCanonicalPath());
	}

	/** A row whose app is downloading says so; load more appends the next page until there is no more. */
	@Test
	public void downloadingRowAndLoadMore() {
		// Marking id "2" as downloading before the screen opens makes its row show "下载中" without
		// any download running.
		YiMShowApplication.downloadingAppIds.add("2");
		AppsRecommendActivity a = Robolectric.buildActivity(AppsRecommendActivity.class).setup().get();
		assertTrue(StandIn.runUntil(() -> a.appList.size() == 2, 15000));
		assertEquals("下载中", row(a, 1, R.id.apps_list_item_load).getText().toString());
		a.onRefresh();
		assertTrue(StandIn.runUntil(() -> a.appList.size() == 3, 15000));
		assertEquals("搭配相机", a.appList.get(2).getName());
		a.onRefresh();
		// The next refresh finds no further page: it shows the "没有更多数据了" toast and the list stays
		// at three.
		assertTrue(StandIn.runUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(3, a.appList.size());
	}
}
