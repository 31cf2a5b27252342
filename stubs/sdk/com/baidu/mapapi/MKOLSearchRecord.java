package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: a city offered for offline maps.
 */
public class MKOLSearchRecord {
	public int cityID;
}
