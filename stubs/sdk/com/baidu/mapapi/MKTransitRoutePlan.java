package com.baidu.mapapi;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * one transit plan: the lines ridden and the walks between them.
 */
public class MKTransitRoutePlan {
	private final String content;
	private final int distance;
	private final List<MKLine> lines;
	private final List<MKRoute> routes;

	MKTransitRoutePlan(String content, int distance, List<MKLine> lines, List<MKRoute> routes) {
		this.content = content;
		this.distance = distance;
		this.lines = lines;
		this.routes = routes;
	}

	public String getContent() {
		return content;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}

	public int getNumRoute() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
