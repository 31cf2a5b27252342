package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the Baidu map SDK (a map renderer and search service that cannot be had here):
 * the activity that hosts a MapView. The stand-in MapView draws by itself, so there is nothing to
 * bind here.
 */
public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
