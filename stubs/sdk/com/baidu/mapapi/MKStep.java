package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * one step of a route, with its instruction.
 */
public class MKStep {
	private final GeoPoint point;
	private final String content;

	MKStep(GeoPoint point, String content) {
		this.point = point;
		this.content = content;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}
}
