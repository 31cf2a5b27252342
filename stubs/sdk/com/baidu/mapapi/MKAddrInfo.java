package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * the answer of a reverse geocoding.
 */
public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
