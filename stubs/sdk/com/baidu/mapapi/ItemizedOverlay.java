package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK: markers drawn with one drawable at the points of the items the
 * subclass makes; a tap on a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.marker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the drawable sits on the point. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	/** Takes the items from createItem, once, after the subclass has its data. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int position) {
		return items.get(position);
	}

	/** The stand-in draws a focused marker like the others. */
	public void setFocus(Item item) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Rect bounds = marker.getBounds();
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
