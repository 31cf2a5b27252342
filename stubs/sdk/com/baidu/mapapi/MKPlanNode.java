package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * one end of a route search.
 */
public class MKPlanNode {
	public GeoPoint pt;
}
