package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * where MKSearch answers, on the main thread.
 */
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetBusDetailResult(MKBusLineResult result, int error);

	void onGetSuggestionResult(MKSuggestionResult result, int error);
}
