/*
 * Tests ShowWindowFragment inside a HomeFragmentActivity that start() builds fresh. setUp has
 * already saved a guest token with type 0. rows() counts list rows without footers. toast() reads
 * either the TextViewInfo of a toast with its own view or a plain toast's text. The cases are
 * physical stores appearing once YiMshowService locates the device, and the online list taken from
 * its saved copy while under two hours old. They also cover the days-left label across a year end,
 * the end of paging, and the city-switch choice answered both ways.
 */
package com.welmemex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welmemex.CityGeocoder;
import com.welmemex.DialogCityRemindActivity;
import com.welmemex.HomeFragmentActivity;
import com.welmemex.R;
import com.welmemex.StandIn;
import com.welmemex.app.AppPreferences;
import com.welmemex.app.YiMshowService;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop window: physical stores of the located city, the two-hour cache, the end of the pages
 * and the "switch to the located city?" choice.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = CityGeocoder.class)
public class ShowWindowFragmentTest {
	Application app;
	AppPreferences prefs;
	/**
	 * Reassigned by every start() call, so later lookups always go to the newest activity.
	 */
	HomeFragmentActivity home;

	@Before
	public void setUp() {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token_new", "guest-window").putString("type", "0").commit();
	}

	void start() {
		home = Robolectric.buildActivity(HomeFragmentActivity.class, new Intent(app, HomeFragmentActivity.class)).setup().get();
	}

	ListView list(int id) {
		return (ListView) home.findViewById(id);
	}

	int rows(int id) {
		ListView list = list(id);
		// Footer views are counted by the adapter, so they are subtracted to leave only data rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	String title() {
		return ((TextView) home.findViewById(R.id.showwindow_title_phy)).getText().toString();
	}

	/** The text of the latest toast, its own view's (ToastUtils) or a plain one's. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
			// String.valueOf turns a missing toast into the text null, so the comparison fails
			// rather than throwing.
			return String.valueOf(ShadowToast.getTextOfLatestToast());
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	@Test
	public void physicalStoresOfTheLocatedCityShowOnceLocated() {
		start();
		home.findViewById(R.id.showwindow_title_phy_rl).performClick();
		// With no fix yet, clicking the physical-store title must give the location-failure toast.
		StandIn.runUntil(() -> false, 300);
		assertEquals("获取地理位置失败", toast());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.92);
		location.setLongitude(116.41);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Robolectric.buildService(YiMshowService.class, new Intent(app, YiMshowService.class).setAction("android.yimshow.service"))
				.create().startCommand(0, 1);
		// Once the service has run with the fix, the physical list must fill with two rows and the
		// title must name the located city.
		assertTrue(StandIn.runUntil(() -> rows(R.id.shop_list) == 2, 10000));
		assertEquals("北京品牌实体店", title());
		ListView shops = list(R.id.shop_list);
		// Row 1 is the second shop. Its intent must carry id 2002 and type 2.
		shops.performItemClick(shops.getChildAt(1), 1, 1);
		Intent brand = shadowOf(home).getNextStartedActivity();
		assertEquals("2002", brand.getStringExtra("id"));
		assertEquals(2, brand.getIntExtra("type", 0));
	}

	@Test
	public void theOnlineListComesFromTheCacheForTwoHours() {
		String cached = "{'onlineStore2':{'data':[{'id':'9','brandid':'9','name':'缓存的店','logo':'','cover':'','flow':'1',"
				+ "'discount':'','ptime':'','startime':'','endtime':'','content':''}]}}";
		prefs.setHomeNetshopData(cached);
		// 119 minutes is inside the two-hour window, so the single cached row is shown without a
		// fetch. At 121 minutes start() fetches again, and the saved copy is replaced by the
		// server's two rows.
		prefs.setHomeNetshopDataTime(System.currentTimeMillis() - 119 * 60 * 1000);
		start();
		StandIn.runUntil(() -> false, 500);
		assertEquals(1, rows(R.id.netshop_list));
		prefs.setHomeNetshopDataTime(System.currentTimeMillis() - 121 * 60 * 1000);
		start();
		assertTrue(StandIn.runUntil(() -> rows(R.id.netshop_list) == 2, 10000));
		assertTrue(prefs.getHomeNetshopData().contains("耐克官方旗舰店"));
	}

	/** An online store's days left count to its end date across the year end; one that ended yesterday shows as ended. */
	@Test
	public void daysLeftCountAcrossTheYearEnd() {
		LocalDate today = LocalDate.now();
		LocalDate nextYear = LocalDate.of(today.getYear() + 1, 1, 13);
		String row = "{'id':'%s','brandid':'9','name':'店','logo':'','cover':'','flow':'1','discount':'','ptime':'',"
				+ "'startime':'%d','endtime':'%d','content':''}";
		// Both rows started ten days ago. Row 1 ends on 13 January next year and row 2 ended
		// yesterday, and the saved time is set to now, so the cached copy is used.
		long start = seconds(today.minusDays(10));
		prefs.setHomeNetshopData("{'onlineStore2':{'data':[" + String.format(row, "1", start, seconds(nextYear)) + ","
				+ String.format(row, "2", start, seconds(today.minusDays(1))) + "]}}");
		prefs.setHomeNetshopDataTime(System.currentTimeMillis());
		start();
		StandIn.runUntil(() -> false, 500);
		// The label counts both ends of the range. For example, from 20 December, 13 January is 24
		// days away, so the label must say 25.
		assertEquals("剩余" + (ChronoUnit.DAYS.between(today, nextYear) + 1) + "天", remaining(0));
		assertEquals("已结束", remaining(1));
	}

	static long seconds(LocalDate day) {
		// Each day is taken at noon in the system zone. Keeping it away from midnight stops the
		// day counts from shifting with the hour the test runs.
		return day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	String remaining(int row) {
		ListView list = list(R.id.netshop_list);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.shop_item_remain_time)).getText().toString();
	}

	@Test
	public void pastTheLastPageTheListStaysAndSaysSo() {
		start();
		assertTrue(StandIn.runUntil(() -> rows(R.id.netshop_list) == 2, 10000));
		ShowWindowFragment window = (ShowWindowFragment) home.getSupportFragmentManager().findFragmentByTag(ShowWindowFragment.TAG);
		// After the two rows have loaded, onRefresh asks for more. The server has none, so the
		// end-of-data toast appears and the row count stays at 2.
		window.onRefresh();
		assertTrue(StandIn.runUntil(() -> "没有更多数据了".equals(toast()), 10000));
		assertEquals(2, rows(R.id.netshop_list));
	}

	@Test
	public void aCityOtherThanTheLocatedOneAsksWhichToShow() {
		// Runs once declining and once accepting. The city preferences are planted again each
		// round because the first round's answer may change them.
		for (boolean switchCity : new boolean[] { false, true }) {
			prefs.setMyCityName("北京市");
			prefs.setMyCityId("1");
			prefs.setCityAfterChange("上海市");
			prefs.setLastCityId("2");
			start();
			home.findViewById(R.id.showwindow_title_phy_rl).performClick();
			StandIn.runUntil(() -> false, 200);
			ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(DialogCityRemindActivity.class.getName(), ask.intent.getComponent().getClassName());
			// The answer comes back as a result with a boolean data extra. true switches to the
			// located city, which has 2 rows; false keeps the chosen city, which has 1 row.
			shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("data", switchCity));
			assertTrue(StandIn.runUntil(() -> rows(R.id.shop_list) == (switchCity ? 2 : 1), 10000));
			assertEquals(switchCity ? "北京品牌实体店" : "上海品牌实体店", title());
		}
	}
}
