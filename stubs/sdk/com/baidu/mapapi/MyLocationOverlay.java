package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): the "my position"
 * layer. The stand-in has no compass or position of its own to show, so it draws nothing.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		return false;
	}

	public boolean enableMyLocation() {
		return false;
	}
}
