package com.welmemex;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

/** What the places tests share: the device position and a tap on the map. */
final class Places {

	static void locate(double lat, double lng) {
		locate(lat, lng, "");
	}

	static void locate(double lat, double lng, String city) {
		YiMShowApplication.latitude = lat;
		YiMShowApplication.longitude = lng;
		YiMShowApplication.locationCity = city;
	}

	/** Taps the map at that pixel; answers the point under it. */
	static GeoPoint tap(MapView map, int x, int y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return map.getProjection().fromPixels(x, y);
	}
}
