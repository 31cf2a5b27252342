package com.baidu.mapapi;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK (a map renderer whose offline map packages cannot be had here):
 * it offers no city for download, so searchCity finds nothing and there is nothing to start,
 * pause or scan.
 */
public class MKOfflineMap {

	public boolean init(BMapManager manager, MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		return null;
	}

	public boolean start(int cityId) {
		return false;
	}

	public boolean pause(int cityId) {
		return false;
	}

	public int scan() {
		return 0;
	}
}
