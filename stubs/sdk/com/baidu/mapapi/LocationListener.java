package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the Baidu map SDK: the position listener type.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
