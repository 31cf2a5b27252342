package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * the parts of an address (the app reads the city).
 */
public class MKGeocoderAddressComponent {
	public String city;
}
