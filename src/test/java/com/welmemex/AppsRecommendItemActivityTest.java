/*
 * Checks the app detail screen, which is opened with an app id and counts as ready once its
 * loading layout is gone. The detail test reads the fields and screenshots, then clicks the second
 * screenshot. It builds AppZoomImageActivity from the started intent to see the pager open at that
 * index and load both images. The button test starts AppsLoadService through the button, then
 * sends download broadcasts for different ids to show the button reacts only to its own app.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welmemex.app.AppsLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsRecommendItemActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		YiMShowApplication.downloadingAppIds.clear();
		YiMShowApplication.activeList.clear();
	}

	private static AppsRecommendItemActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsRecommendItemActivity.class);
		intent.putExtra("id", id);
		AppsRecommendItemActivity a = Robolectric.buildActivity(AppsRecommendItemActivity.class, intent).setup().get();
		// Fields are read only after loading finishes, which the hidden loading layout marks.
		assertTrue(StandIn.runUntil(() -> a.loadingLayout.getVisibility() == View.GONE, 15000));
		return a;
	}

	/** The detail shows the app's fields and screenshots; a screenshot opens the pager at that index. */
	@Test
	public void detailAndScreenshotPager() {
		AppsRecommendItemActivity a = open("1");
		assertEquals("衣橱管家", a.nameText.getText().toString());
		assertEquals("版本1.2.0 大小：2.1M", a.introText.getText().toString());
		assertEquals("记录每件衣服的搭配。", a.detailIntroText.getText().toString());
		// The update date is matched by pattern rather than by value.
		assertTrue(a.infoText.getText().toString().matches("更新：\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(2, a.gridView.getAdapter().getCount());

		// Position 1 is clicked, and the pager built from the started intent must open at item 1
		// with both URLs.
		a.gridView.performItemClick(null, 1, 1);
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(AppZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		ArrayList<String> urls = zoom.getStringArrayListExtra("imgurl_list");
		assertEquals(2, urls.size());
		assertTrue(urls.get(1).contains("/upload/app/2.png"));

		AppZoomImageActivity pager = Robolectric.buildActivity(AppZoomImageActivity.class, zoom).setup().get();
		assertEquals(1, pager.viewPager.getCurrentItem());
		assertEquals(2, pager.viewPager.getAdapter().getCount());
		// The images load asynchronously, so the test waits until both pager pages hold a
		// drawable.
		assertTrue(StandIn.runUntil(() -> pagesShown(pager) == 2, 15000));
	}

	private static int pagesShown(AppZoomImageActivity pager) {
		int shown = 0;
		for (int i = 0; i < pager.viewPager.getChildCount(); i++) {
			// Only pages the ViewPager has already created are children here, so a page not yet
			// created is not counted.
			if (((ImageView) pager.viewPager.getChildAt(i).findViewById(R.id.item_img)).getDrawable() != null) {
				shown++;
			}
		}
		return shown;
	}

	/** The button starts the download service and follows only its own app's broadcasts. */
	@Test
	public void buttonFollowsItsOwnAppsBroadcasts() {
		AppsRecommendItemActivity a = open("2");
		assertEquals("下载", a.loadButton.getText().toString());
		a.loadButton.performClick();
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(AppsLoadService.class.getName(), service.getComponent().getClassName());
		assertEquals("2", service.getStringExtra("id"));
		// The service URL comes from the app's detail data, ending in /files/app2.apk for app 2.
		assertTrue(service.getStringExtra("url").endsWith("/files/app2.apk"));

		broadcast("APP_LOADING_NOW", "1");
		// A broadcast for app "1" leaves app 2's button unchanged.
		assertEquals("下载", a.loadButton.getText().toString());
		broadcast("APP_LOADING_NOW", "2");
		assertEquals("下载中", a.loadButton.getText().toString());
		broadcast("APP_LOAD_ERROR", "2");
		assertEquals("下载", a.loadButton.getText().toString());
		// The success action, spelled as here, turns the button to "安装".
		broadcast("APP_LOAD_SUCESESS", "2");
		assertEquals("安装", a.loadButton.getText().toString());
	}

	private static void broadcast(String action, String id) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra("id", id));
		// runUntil with a condition that is never true spends the whole 50 ms, which gives the
		// broadcast time to be delivered before the button is read.
		StandIn.runUntil(() -> false, 50);
	}
}
