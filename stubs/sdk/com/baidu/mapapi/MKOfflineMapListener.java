package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: the offline map download listener (the stand-in downloads
 * nothing, so it never calls it).
 */
public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
