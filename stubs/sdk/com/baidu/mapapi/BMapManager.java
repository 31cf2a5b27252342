package com.baidu.mapapi;

import android.app.Application;

/**
 * Stand-in for the Baidu map SDK (a map renderer and search service that cannot be had here):
 * the engine handle. It keeps the application, from which the search stand-in takes the platform
 * Geocoder; there is no engine to init, start or stop.
 */
public class BMapManager {
	final Application application;

	public BMapManager(Application application) {
		this.application = application;
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
