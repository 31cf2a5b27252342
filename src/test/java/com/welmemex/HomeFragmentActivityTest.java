/*
 * Drives the home activity under Robolectric against the server StandIn runs, checking its list
 * pages, menu, tabs, broadcasts, update offer, splash download and exit logging. Every test starts
 * from setUp's guest login with the update and push flags off, then calls start(), which builds a
 * fresh activity and keeps it in home. Helpers read what the screen shows: rows counts a list's
 * data rows, list finds a list by id, and shown finds the visible page among PAGES. Because the
 * looper is paused, anything that waits on the network or posted work is checked through
 * StandIn.runUntil.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.LoginDatabase;
import com.welmemex.fragment.BrandFocusFragment;
import com.welmemex.fragment.CityChangeFragment;
import com.welmemex.fragment.LikeStyleFragment;
import com.welmemex.fragment.MagazineCollectionFragment;
import com.welmemex.fragment.MagazineFragment;
import com.welmemex.fragment.NoticesFragment;
import com.welmemex.fragment.SettingFragment;
import com.welmemex.fragment.ShowWindowFragment;
import com.welmemex.widget.ActionsContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

/**
 * The home screen's jobs, started the way the splash and the guide start it, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeFragmentActivityTest {
	Application app;
	AppPreferences prefs;
	HomeFragmentActivity home;

	@Before
	public void setUp() {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		// Guest login as the app reads it: token under "token_new" and account type "0"; commit
		// writes synchronously so start() sees it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token_new", "guest-home").putString("type", "0").commit();
		// Both flags off keep start() from offering an update or fetching the splash image; the
		// tests for those turn them back on before calling start().
		YiMShowApplication.updateFlag = false;
		YiMShowApplication.pushEnabled = false;
	}

	HomeFragmentActivity start() {
		// setup() runs the activity through create, start and resume, so start() hands back a
		// resumed screen.
		home = Robolectric.buildActivity(HomeFragmentActivity.class, new Intent(app, HomeFragmentActivity.class)).setup().get();
		return home;
	}

	/**
	 * Counts data rows only: an adapter of 3 items, one a footer and none a header, gives 2. A
	 * list with no adapter yet counts 0, so runUntil can poll it before the first load.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	ListView list(int id) {
		return (ListView) home.findViewById(id);
	}

	/**
	 * Order matters: the menu test expects menu row i+1 to show PAGES[i] for the first six, and
	 * shown() returns the first visible match in this order.
	 */
	static final Class<?>[] PAGES = { ShowWindowFragment.class, BrandFocusFragment.class, LikeStyleFragment.class,
			MagazineCollectionFragment.class, NoticesFragment.class, CityChangeFragment.class, MagazineFragment.class,
			SettingFragment.class };

	/** The page the host shows (each is added under its class's TAG). */
	Fragment shown() {
		for (Class<?> page : PAGES) {
			try {
				// Every class here must declare a static TAG field; a missing one fails the test
				// with an AssertionError rather than being skipped.
				Fragment f = home.getSupportFragmentManager().findFragmentByTag((String) page.getField("TAG").get(null));
				if (f != null && f.isVisible()) {
					return f;
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	@Test
	public void shopWindowShowsOnlineStoresAndARowOpensTheBrand() {
		start();
		// Waits for two store rows, header and footer excluded, because the list fills only once
		// the server answers.
		assertTrue(StandIn.runUntil(() -> rows(list(R.id.netshop_list)) == 2, 10000));
		ListView online = list(R.id.netshop_list);
		// Position 0 is the first store; its brand id, store id, name and type 1 travel as extras
		// to the brand screen.
		online.performItemClick(online.getChildAt(0), 0, 0);
		Intent brand = shadowOf(home).getNextStartedActivity();
		assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("1", brand.getStringExtra("brandid"));
		assertEquals("1001", brand.getStringExtra("id"));
		assertEquals("耐克官方旗舰店", brand.getStringExtra("name"));
		assertEquals(1, brand.getIntExtra("type", 0));
	}

	@Test
	public void magazineTabListsMagazinesAndARowOpensTheReader() {
		start();
		home.findViewById(R.id.main_topbar_gotomagazine).performClick();
		assertTrue(StandIn.runUntil(() -> shown() instanceof MagazineFragment && rows(list(R.id.magazine_listview)) == 2, 10000));
		// Opening the magazine tab stores a last-browsing time, so the value is no longer empty.
		assertFalse("".equals(prefs.getLastBrowsingMagazineTime()));
		ListView magazines = list(R.id.magazine_listview);
		magazines.performItemClick(magazines.getChildAt(1), 1, 1);
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(MagazineItemActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("2", reader.getStringExtra("id"));
	}

	/** The first load of the magazines failed: a pull at the list's foot loads them and puts the foot away. */
	@Test
	public void aFooterPullAfterAFailedFirstLoadLoadsThePageAndHidesTheFooter() throws Exception {
		// Port 0 lets the system choose a free port; closing the socket after pointing there makes
		// the requests fail with a refused connection, so the first load fails.
		ServerSocket closed = new ServerSocket(0);
		StandIn.pointAt("http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		start();
		home.findViewById(R.id.main_topbar_gotomagazine).performClick();
		// A hidden loading background shows the failed load has finished.
		assertTrue(StandIn.runUntil(() -> shown() instanceof MagazineFragment
				&& home.findViewById(R.id.magazine_loading_bg).getVisibility() == View.GONE, 10000));
		// Brings the regular server back so the pull's request can succeed.
		StandIn.start();
		ListView magazines = list(R.id.magazine_listview);
		// The footer is the parent of the pull-to-load text; its bottom padding shows whether it
		// is pulled open.
		View footer = (View) magazines.findViewById(R.id.pull_to_load_text).getParent();
		long now = SystemClock.uptimeMillis();
		// All events share one time; the gesture goes down at y 400, moves up in 40 px steps from
		// 360 to -960, then lifts at -1000, dragging the list far past its end.
		magazines.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 360; y > -1000; y -= 40) {
			magazines.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		magazines.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, -1000, 0));
		// Padding 0 right after the lift means the footer is held open while the page loads.
		assertEquals(0, footer.getPaddingBottom());
		assertTrue(StandIn.runUntil(() -> rows(magazines) == 2, 10000));
		// A negative bottom padding pushes the footer back out of view once the page has loaded.
		assertTrue(footer.getPaddingBottom() < 0);
	}

	@Test
	public void menuEntriesShowTheirPagesAndTheHeaderShowsTheUser() {
		LoginDatabase db = new LoginDatabase(app);
		db.open();
		// Stores a login row for token member-1 with a nickname and avatar so the header has a
		// user to show; the prefs below make that token current.
		db.insertLogin("member-1", "", "", "小美", "", "", "", "1.png", "", "");
		db.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token_new", "member-1").putString("type", "1").commit();
		start();
		assertEquals("小美", ((TextView) home.findViewById(R.id.leftusername)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.userlogin).getVisibility());
		ActionsContentView menu = (ActionsContentView) home.findViewById(R.id.actionsContentView);
		ListView actions = list(R.id.actions);
		Class<?>[] pages = PAGES;
		// Six passes cover menu rows 1 to 6, row 0 being the header; the menu is opened before
		// each pick and must be shut once the page shows.
		for (int i = 0; i < 6; i++) {
			home.findViewById(R.id.showmenu).performClick();
			assertTrue(menu.isMenuOpen());
			actions.performItemClick(null, i + 1, i + 1);
			int page = i;
			assertTrue(pages[i].getSimpleName(), StandIn.runUntil(() -> pages[page].isInstance(shown()), 5000));
			assertFalse(menu.isMenuOpen());
		}
		// The last pick, row 6, is the city change page, whose title is checked here.
		assertEquals("切换城市", ((TextView) home.findViewById(R.id.titlebar)).getText().toString());
		home.findViewById(R.id.setting_layout).performClick();
		assertTrue(StandIn.runUntil(() -> shown() instanceof SettingFragment, 15000));
		// The right button opens the brand search screen rather than a page.
		home.findViewById(R.id.showRight).performClick();
		assertEquals(BrandSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutAndCityChangeComeBackToTheShopWindowWithTheMenuShut() {
		start();
		ActionsContentView menu = (ActionsContentView) home.findViewById(R.id.actionsContentView);
		// Each broadcast is sent from the settings page so the return to the shop window can be
		// seen; the city extras are empty strings.
		for (String action : new String[] { "com.m_cookie.intent.action.LOGGED_OUT", "CITY_CHANGE_BROADCAST" }) {
			home.findViewById(R.id.setting_layout).performClick();
			assertTrue(StandIn.runUntil(() -> shown() instanceof SettingFragment, 15000));
			home.sendBroadcast(new Intent(action).putExtra("city_id", "").putExtra("city_name", ""));
			assertTrue(action, StandIn.runUntil(() -> shown() instanceof ShowWindowFragment, 15000));
			assertFalse(menu.isMenuOpen());
		}
	}

	@Test
	public void newArticlesSinceTheLastVisitShowOnTheMagazineTabUntilItIsOpened() {
		// The badge counts the server's articles newer than this stored time, which the data makes
		// 1.
		prefs.setLastBrowsingMagazineTime("1796550000");
		start();
		TextView badge = (TextView) home.findViewById(R.id.magazine_guide_text);
		assertTrue(StandIn.runUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
		assertEquals("1", badge.getText().toString());
		home.findViewById(R.id.main_topbar_gotomagazine).performClick();
		// Opening the magazine tab clears the badge, and it stays hidden after going back home.
		home.findViewById(R.id.main_topbar_gotohome).performClick();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void aNewerVersionIsOffered() {
		YiMShowApplication.updateFlag = true;
		// The update URL points at a file on the server StandIn runs; with updateFlag on, start()
		// shows a dialog without any wait.
		prefs.setUpdateUrl(StandIn.start().baseUrl() + "/files/welmemex.apk");
		start();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSplashImageIsDownloaded() {
		File splash = new File(Environment.getExternalStorageDirectory() + "/YImeishow/homepage/splash.jpg");
		// pushEnabled on lets start() fetch the splash image from this server path and save it to
		// the external-storage file above.
		YiMShowApplication.pushEnabled = true;
		prefs.setSplashlogoUrl("/upload/splash/1.png");
		start();
		assertTrue(StandIn.runUntil(() -> splash.length() > 0, 15000));
	}

	@Test
	public void doubleBackExitsAndTheServiceUploadsTheEventLog() throws Exception {
		start();
		// The first back only warns; the second, sent right after, finishes the activity.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// Exiting starts the upload service, but Robolectric only records started services, so it
		// is built and run by hand below.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadFileService.class.getName(), upload.getComponent().getClassName());
		File log = app.getFileStreamPath(EventLogTask.LOG_FILE);
		// The event log is written in the background; read() gives "" while the file is missing,
		// so the poll keeps waiting instead of throwing.
		assertTrue(StandIn.runUntil(() -> log.length() > 0 && read(log).contains("|exit|"), 15000));
		Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
		// The event-log lines the server received for the guest token; the first must be the
		// homepage enter event and the last the exit event.
		List<String> sent = StandIn.start().stateList("guest-home", "eventlog");
		// The log file must be gone once the service has sent it.
		assertTrue(StandIn.runUntil(() -> !log.exists(), 10000));
		assertTrue(sent.toString(), sent.get(0).startsWith("1|homepage|enter|"));
		assertTrue(sent.get(sent.size() - 1).startsWith("0||exit|"));
	}

	/**
	 * Any read failure gives an empty string, so callers treat an unreadable file as not yet
	 * written.
	 */
	static String read(File f) {
		try {
			return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
