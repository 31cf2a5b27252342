package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here):
 * a result type the app's listeners take but never ask for; the stand-in makes none.
 */
public class MKBusLineResult {
}
