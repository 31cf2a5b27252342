package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Stand-in for the Baidu map SDK: turns points into the MapView's pixels and back, a flat
 * projection around the view's centre at 256 pixels per 360 degrees at zoom 0, doubling per level.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** pixels per millionth of a degree */
	private double scale() {
		return 256.0 * (1 << mapView.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) * scale());
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) * scale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.center;
		int lat = (int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale());
		int lng = (int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale());
		return new GeoPoint(lat, lng);
	}
}
