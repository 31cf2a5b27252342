package com.welmemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.widget.LoginDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BrandShopActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	static BrandShopActivity open(String goodId) {
		// Sets the same extras as a launch from the brand screen: the goods id and
		// from_brandactivity true.
		Intent intent = new Intent().putExtra("brandgoodid", goodId).putExtra("from_brandactivity", true);
		BrandShopActivity a = Robolectric.buildActivity(BrandShopActivity.class, intent).setup().get();
		// loadingBg turning GONE marks the end of the detail load; later asserts rely on the
		// fields it fills.
		assertTrue(StandIn.runUntil(() -> a.loadingBg.getVisibility() == android.view.View.GONE, 15000));
		return a;
	}

	/**
	 * The goods detail shows the item and its similar goods; the pictures open the zoom pager at the
	 * tapped one, a similar item opens its own detail and buy online opens the store page.
	 */
	@Test
	public void showsTheGoodsAndOpensZoomSimilarAndStore() {
		BrandShopActivity a = open("101");
		// The similar goods arrive separately from the detail, so the test waits for
		// similarAdapter as well.
		assertTrue(StandIn.runUntil(() -> a.similarAdapter != null, 15000));
		assertEquals("耐克跑鞋", a.brandTitle.getText().toString());
		assertEquals("Nike 耐克", a.brandName.getText().toString());
		assertEquals(2, a.gallery.getAdapter().getCount());
		assertEquals("网上购买  ¥599", a.onlineBuyButton.getText().toString());

		// Tapping picture 1 must pass both picture paths, and the zoom pager must open at that
		// same index.
		a.gallery.performItemClick(null, 1, 1);
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertArrayEquals(new String[] { "/upload/goods/101.png", "/upload/goods/102.png" }, zoom.getStringArrayExtra("picurl"));
		// Builds the zoom screen from the very intent the gallery produced.
		ZoomImageActivity z = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
		ViewPager pager = (ViewPager) z.findViewById(R.id.zoomimage);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// The first similar item, goods 103, opens another BrandShopActivity.
		a.similarGrid.performItemClick(null, 0, 0);
		Intent similar = shadowOf(a).getNextStartedActivity();
		assertEquals(BrandShopActivity.class.getName(), similar.getComponent().getClassName());
		assertEquals("103", similar.getStringExtra("brandgoodid"));

		a.onlineBuyButton.performClick();
		assertEquals(StandIn.start().baseUrl() + "/shop/goods/101.html",
				shadowOf(a).getNextStartedActivity().getStringExtra("good_uri"));
	}

	/** A posted comment comes back in the list and bumps the count; the box is cleared. */
	@Test
	public void postedCommentComesBack() {
		BrandActivityTest.signIn("member-comment", "3");
		BrandShopActivity a = open("102");
		// Goods 102 starts with no comments, so one post should bring the count to exactly 1.
		assertEquals("0", a.commentCount.getText().toString());
		a.sayBox.setText("颜色很正");
		a.findViewById(R.id.brandshop_say_btn).performClick();
		ListView list = (ListView) a.findViewById(R.id.brandshop_list);
		// The comment list gets its adapter only after the reload that follows the post, hence the
		// null check before the count.
		assertTrue(StandIn.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 15000));
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.brandsh_comitem_content);
		assertEquals("颜色很正", content.getText().toString());
		assertEquals("1", a.commentCount.getText().toString());
		// The say box must be empty after a successful post.
		assertEquals("", a.sayBox.getText().toString());
	}

	/** Like toggles with the server's answer and the count follows; a guest gets the login dialog. */
	@Test
	public void likeTogglesAndGuestMustLogIn() {
		BrandActivityTest.signIn("member-like", "3");
		BrandShopActivity a = open("201");
		assertEquals("0", a.likeCount.getText().toString());
		a.likeButton.performClick();
		// Each click waits for the server's answer. The count goes 0 → 1 → 0, and the background
		// switches between brand_single_like_press and brand_single_like with it.
		assertTrue(StandIn.runUntil(() -> "1".contentEquals(a.likeCount.getText()), 15000));
		assertEquals(R.drawable.brand_single_like_press, shadowOf(a.likeButton.getBackground()).getCreatedFromResId());
		a.likeButton.performClick();
		assertTrue(StandIn.runUntil(() -> "0".contentEquals(a.likeCount.getText()), 15000));
		assertEquals(R.drawable.brand_single_like, shadowOf(a.likeButton.getBackground()).getCreatedFromResId());

		// Signing out to a guest with the screen still open shows that the like click checks
		// sign-in each time.
		BrandActivityTest.signIn("guest-2", "0");
		a.likeButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
	}

	/**
	 * A picture seen once in the zoom pager shows again from the disk cache (under the device's
	 * external storage) when its image server is gone.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSeenPictureShowsFromTheDiskCacheOffline() throws Exception {
		// Gives the external storage directory blocks and free space in ShadowStatFs, because the
		// disk cache sits under that directory.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		BrandShopActivity a = open("101");
		a.gallery.performItemClick(null, 0, 0);
		Intent zoom = shadowOf(a).getNextStartedActivity();
		// A fixed PNG is served for every path; port 0 lets the system pick a free port.
		byte[] png = Files.readAllBytes(new File("stubs/server/img/red.png").toPath());
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		images.start();
		try {
			// thumbPicUrl is a static field, so picture URLs from here on go to the local server,
			// including those of any later screen.
			UrlConfig.thumbPicUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/thumb.php?url=";
			ActivityController<ZoomImageActivity> first = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup();
			ImageView seen = (ImageView) first.get().findViewById(R.id.zoom_pageview_image);
			// The first viewing downloads the picture and shows it once the drawable is set.
			assertTrue(StandIn.runUntil(() -> seen.getDrawable() != null, 15000));
			// The first screen is torn down before the server stops, so the second screen can only
			// get the picture from the disk cache.
			first.pause().stop().destroy();
			images.stop(0);

			ZoomImageActivity again = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
			ImageView image = (ImageView) again.findViewById(R.id.zoom_pageview_image);
			// A second drawable appearing with the server gone proves the cached copy was used.
			assertTrue(StandIn.runUntil(() -> image.getDrawable() != null, 10000));
		} finally {
			// Also runs when an assert fails before the earlier stop; StandIn.start() is then
			// called again for the tests that follow.
			images.stop(0);
			StandIn.start();
		}
	}
}
