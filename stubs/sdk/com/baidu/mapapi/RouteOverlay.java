package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Stand-in for the Baidu map SDK (a map renderer that cannot be had here): draws a route as a line
 * through the points of its steps.
 */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route != null) {
			drawRoute(canvas, mapView, route);
		}
	}

	static void drawRoute(Canvas canvas, MapView mapView, MKRoute route) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0x2f, 0x6f, 0xd6));
		paint.setStrokeWidth(6);
		Point from = null;
		for (int i = 0; i < route.getNumSteps(); i++) {
			Point to = mapView.getProjection().toPixels(route.getStep(i).getPoint(), null);
			if (from != null) {
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
			from = to;
		}
	}
}
