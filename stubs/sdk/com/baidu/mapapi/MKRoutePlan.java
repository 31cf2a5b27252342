package com.baidu.mapapi;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * one driving or walking plan.
 */
public class MKRoutePlan {
	private final List<MKRoute> routes;
	private final int distance;

	MKRoutePlan(List<MKRoute> routes, int distance) {
		this.routes = routes;
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
