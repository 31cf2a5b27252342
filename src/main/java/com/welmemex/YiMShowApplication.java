/*
 * Keeps process-wide state in static fields. The default preferences, set in onCreate, back the
 * token, type, device id and first-launch getters; location, download and update flags are plain
 * statics shared by the screens and services. The instance also tracks open activities, so exitApp
 * can stop the listed services and finish them all.
 */
package com.welmemex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.welmemex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: the login state (token_new and type in the default preferences), the device
 * ids, the located position and city, and the flags that the screens share.
 */
public class YiMShowApplication extends Application {

	private static YiMShowApplication instance;

	/**
	 * 默认配置，AppUpdater在这里记下IsFirst
	 */
	public static SharedPreferences prefs;

	/**
	 * Not a push setting: SplashActivity sets it when the authorize answer brings a splash image
	 * that is not on the device yet, and HomeFragmentActivity then downloads that image.
	 */
	public static boolean pushEnabled = false;
	/**
	 * 服务器有更高的版本
	 */
	public static boolean updateFlag = false;
	public static boolean isDebug = true;
	/**
	 * token过期后重新登录只做一次
	 */
	public static int launchCount = 0;
	public static String cityName = "";
	/**
	 * [0]是渠道名，[1]是本版本在newversion里的键
	 */
	public static String[] channelNames = { "official", "android" };
	/**
	 * BrandLocationActivity writes the id of the business circle chosen last here, and nothing
	 * reads it.
	 */
	public static String lastCircleId;
	/**
	 * The ids of the recommended apps being downloaded. AppsLoadService adds and removes them;
	 * the app lists show those rows as downloading.
	 */
	public static List<String> downloadingAppIds = new ArrayList<String>();
	/**
	 * 已下载、可安装的应用id
	 */
	public static List<String> activeList = new ArrayList<String>();

	/**
	 * 安装包正在下载
	 */
	private static boolean downloading = false;

	/**
	 * These stay 0, 0 and "" until setLocation is called.
	 */
	static double latitude = 0;
	static double longitude = 0;
	static String locationCity = "";

	public List<Activity> activityStack = new ArrayList<Activity>();

	/**
	 * 百度地图引擎，第一个地图页面创建后各地图页面共用
	 */
	public BMapManager mapManager = null;
	public String mapKey = "YOUR_BAIDU_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must run before any static getter that reads prefs; while prefs is null those getters
		// throw a NullPointerException.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static String getToken() {
		// Returns null when no login token has been stored, unlike getType, which falls back to
		// "".
		return prefs.getString("token_new", null);
	}

	public static String getTokenAlt() {
		return getToken();
	}

	public static String getType() {
		return prefs.getString("type", "");
	}

	/**
	 * 本机的标识，首次使用时生成并保存
	 */
	public static String getDeviceUuid() {
		// The first call stores a random UUID with commit, so later calls and later launches
		// return the same string until the preferences are cleared.
		String uuid = prefs.getString("device_uuid", "");
		if (uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getDeviceKey() {
		return getDeviceUuid();
	}

	public static String getChannelName() {
		return channelNames[0];
	}

	public static String getPlatformId() {
		return channelNames[1];
	}

	public static String getAppVersion() {
		return AppUtils.getAppVersionName(getAppContext());
	}

	public static Boolean isFirstLaunch() {
		// Stays true until IsFirst has been written as false.
		return Boolean.valueOf(prefs.getBoolean("IsFirst", true));
	}

	public static void setDownloading(boolean flag) {
		downloading = flag;
	}

	public static boolean isDownloading() {
		return downloading;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	/**
	 * 定位到的城市名，未定位时为""
	 */
	public static String getCityName() {
		// Returns locationCity, not the cityName field, so it gives the same value as
		// getLocationCity.
		return locationCity;
	}

	public static String getLocationCity() {
		return locationCity;
	}

	/**
	 * 定位结果（YiMshowService）：经纬度和城市名，城市名未知时为""
	 */
	public static void setLocation(double lat, double lng, String city) {
		latitude = lat;
		longitude = lng;
		locationCity = city;
	}

	/**
	 * 退出：停掉后台服务，关闭所有页面
	 */
	public void exitApp() {
		AppUtils.stopRunningServices(this, AppUtils.serviceClassNames);
		// Loops over a copy, so an activity that changes activityStack while finishing does not
		// disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * 地图引擎的网络与授权状态，这里不做处理
	 */
	public static class MapGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int error) {
		}

		@Override
		public void onGetPermissionState(int error) {
		}
	}
}
