package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): draws the walks of a
 * transit plan (the stand-in's plans hold no lines).
 */
public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (plan != null) {
			for (int i = 0; i < plan.getNumRoute(); i++) {
				RouteOverlay.drawRoute(canvas, mapView, plan.getRoute(i));
			}
		}
	}
}
