package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK: something drawn over the map that may take taps. The base draws
 * nothing and takes no tap.
 */
public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
