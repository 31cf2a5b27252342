package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK: the listener that BMapManager.init takes (network and key
 * state; the stand-in needs neither, so it never calls it).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
