package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * a named place (a stop of a transit line).
 */
public class MKPoiInfo {
	public String name;
}
