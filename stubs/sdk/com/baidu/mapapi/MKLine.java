package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * a transit line ridden in a plan. The stand-in knows no lines, so its plans hold none.
 */
public class MKLine {
	private String title;
	private MKPoiInfo getOnStop;
	private MKPoiInfo getOffStop;

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
