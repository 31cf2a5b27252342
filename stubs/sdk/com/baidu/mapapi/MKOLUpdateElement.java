package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: the progress of a city's offline map download.
 */
public class MKOLUpdateElement {
	public int ratio;
	public String cityName;
}
