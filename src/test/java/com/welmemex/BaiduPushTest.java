/*
 * Exercises the app's push handling under Robolectric against a StandInServer, always signed in as
 * the guest token guest-push. A test either builds the home screen to start binding, or uses click
 * to broadcast the SDK's notification-click action and take the activity the app starts. The
 * notices such clicks store are then read back through NoticesDatabase, NoticesActivity and
 * NoticesFragment, whose rows and item clicks are checked. NoticesDatabase.dbVersion is static and
 * is put back after the one test that changes it.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.database.NoticesDatabase;
import com.welmemex.fragment.NoticesFragment;
import com.welmemex.util.AppUtils;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Baidu push: bind at the home screen's start, set-tags, notice clicks and the stored notices. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushTest {
	Application app;
	StandInServer server;

	@Before
	public void setUp() {
		// Each test gets a fresh server, and the bind results arrive in its per-token state.
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// Every test uses the token guest-push, which is also the key that server.state reads.
		BrandActivityTest.signIn("guest-push", "0");
	}

	/** The SDK's notification click with the custom content the push carries. */
	private Intent click(String... custom) {
		// The broadcast is limited to the app's own package, and its fixed content 新品上市 is what
		// the notice rows show later.
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK").setPackage(app.getPackageName())
				.putExtra("notification_title", "衣美秀").putExtra("notification_content", "新品上市");
		// custom holds key and value pairs in turn, so its length is expected to be even.
		for (int i = 0; i < custom.length; i += 2) {
			click.putExtra(custom[i], custom[i + 1]);
		}
		app.sendBroadcast(click);
		// The receiver may start its activity later, so this waits up to 2 s; if nothing was
		// started, getNextStartedActivity returns null.
		StandIn.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void theHomeScreenBindsAndTheServerKeepsTheIdsForTheToken() {
		Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		Map<String, Object> state = server.state("guest-push");
		// Binding is complete once the server holds a pushcid for this token.
		assertTrue(StandIn.runUntil(() -> state.containsKey("pushcid"), 10000));
		SharedPreferences ids = app.getSharedPreferences("baidu_push_standin", 0);
		// The ids kept in the baidu_push_standin prefs must equal what the server stored under
		// pushuid and pushcid.
		assertEquals(ids.getString("user_id", null), state.get("pushuid"));
		assertEquals(ids.getString("channel_id", null), state.get("pushcid"));
		// BAIDU_PUSH counts as true when it is absent, so this waits for it to be written as false
		// after binding.
		assertTrue(StandIn.runUntil(() -> !YiMShowApplication.prefs.getBoolean("BAIDU_PUSH", true), 15000));
	}

	/** The new-user tag wins over the active-user one. */
	@Test
	public void setTagsStoresTheTagType() {
		String city = YiMShowApplication.getCityName();
		AppUtils.setPushTags(app, city + "_ActiveUser," + city + "_NewUser");
		// The default of 0 means the wait only ends once a tag type has been written, and that
		// type must be 1.
		assertTrue(StandIn.runUntil(() -> YiMShowApplication.prefs.getInt("push_tags_type", 0) == 1, 15000));
	}

	@Test
	public void aBrandNoticeOpensTheBrandOnItsTabAndShowsInTheNotices() {
		// The extras are brandid 1 and tab 2, and the tab string decides the pager page the brand
		// opens on.
		Intent brand = click("brandid", "1", "tab", "2");
		assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
		BrandActivity page = Robolectric.buildActivity(BrandActivity.class, brand).setup().get();
		// Tab 2 opens pager item 1, one less than the tab value.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vPager)).getCurrentItem());

		// FollowedAndLikedTest.fromMenu with 5 and NoticesFragment.TAG yields the notices
		// fragment.
		NoticesFragment notices = (NoticesFragment) FollowedAndLikedTest.fromMenu(5, NoticesFragment.TAG);
		ListView list = (ListView) notices.getView().findViewById(R.id.notices_listview);
		assertTrue(StandIn.runUntil(() -> list.getAdapter().getCount() == 1, 15000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新品上市", ((TextView) row.findViewById(R.id.notices_content)).getText().toString());
		// The expected time is formatted from the current moment, so this assumes the formatted
		// date does not change while the test runs.
		assertEquals(AppUtils.formatDate(System.currentTimeMillis()), ((TextView) row.findViewById(R.id.notices_time)).getText().toString());
		// Tapping the stored brand notice starts the brand again, with the tab carried as the int
		// extra type 2.
		list.performItemClick(row, 0, 0);
		Intent again = shadowOf(notices.getActivity()).getNextStartedActivity();
		assertEquals("1", again.getStringExtra("brandid"));
		assertEquals(2, again.getIntExtra("type", 0));
	}

	@Test
	public void aMagazineNoticeOpensTheArticleAndTheNoticesListOpensItAgain() {
		Intent article = click("magazine_id", "1");
		assertEquals(MagazineItemActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("id"));
		assertEquals(1, article.getIntExtra("from", 0));
		// The magazine click stores one notice of type 2, while the brand notice in the later test
		// reads back as type 1.
		assertEquals(2, new NoticesDatabase(app).queryNotices().get(0).getType());

		NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notices_listview);
		assertTrue(StandIn.runUntil(() -> list.getAdapter().getCount() == 1, 15000));
		// A null view is enough here, because the click is handled by position 0.
		list.performItemClick(null, 0, 0);
		Intent again = shadowOf(notices).getNextStartedActivity();
		assertEquals(MagazineItemActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1", again.getStringExtra("id"));
	}

	@Test
	public void aNoticeToOpenTheAppOpensTheSplash() {
		Intent splash = click("open", "0");
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// An open-the-app click starts the splash and stores no notice.
		assertTrue(new NoticesDatabase(app).queryNotices().isEmpty());
	}

	/**
	 * Brand notices with an empty tab and with a tab that is not a number: the push opens the brand,
	 * and in both notices lists taps open nothing, then the brand.
	 */
	@Test
	public void brandNoticesWithAnEmptyOrWordTabDoNotCrashTheNotices() {
		// A type 1 notice is inserted directly with the payload 1; which has nothing after the
		// separator, next to the one the click below stores.
		new NoticesDatabase(app).insertNotice(1, "衣美秀", "新品上市", "1;", AppUtils.formatDate(System.currentTimeMillis()));
		// The tab new is not a number, so the brand intent carries no type extra.
		Intent pushed = click("brandid", "1", "tab", "new");
		assertEquals("1", pushed.getStringExtra("brandid"));
		assertFalse(pushed.hasExtra("type"));
		NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notices_listview);
		assertTrue(StandIn.runUntil(() -> list.getAdapter().getCount() == 2, 15000));
		list.performItemClick(null, 0, 0);
		// The first row's tap starts nothing, while the second opens the brand without a type; the
		// fragment below must do the same.
		assertEquals(null, shadowOf(notices).getNextStartedActivity());
		list.performItemClick(null, 1, 1);
		Intent brand = shadowOf(notices).getNextStartedActivity();
		assertEquals("1", brand.getStringExtra("brandid"));
		assertFalse(brand.hasExtra("type"));

		NoticesFragment fragment = (NoticesFragment) FollowedAndLikedTest.fromMenu(5, NoticesFragment.TAG);
		ListView rows = (ListView) fragment.getView().findViewById(R.id.notices_listview);
		assertTrue(StandIn.runUntil(() -> rows.getAdapter().getCount() == 2, 15000));
		rows.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(fragment.getActivity()).getNextStartedActivity());
		rows.performItemClick(null, 1, 1);
		assertFalse(shadowOf(fragment.getActivity()).getNextStartedActivity().hasExtra("type"));
	}

	/** An update that raises the notices database's version starts it afresh, and new notices are stored. */
	@Test
	public void noticesAreStoredAfterTheDatabaseVersionIsRaised() {
		click("magazine_id", "1");
		// dbVersion is static, so raising it affects every NoticesDatabase opened afterward; the
		// finally block puts it back to 1 for later tests.
		NoticesDatabase.dbVersion = 2;
		try {
			click("brandid", "1", "tab", "2");
			// Only the brand notice is left, because the magazine notice stored before the version
			// was raised is gone.
			assertEquals(1, new NoticesDatabase(app).queryNotices().size());
			assertEquals(1, new NoticesDatabase(app).queryNotices().get(0).getType());
		} finally {
			NoticesDatabase.dbVersion = 1;
		}
	}
}
