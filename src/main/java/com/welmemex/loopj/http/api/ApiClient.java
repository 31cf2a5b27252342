/*
 * Sends GET and POST requests through one shared HttpClient2 instance. Each URL is
 * UrlConfig.apiUrl with the path appended, or apiUrl alone when the path is null, and the given
 * handler receives the outcome.
 */
package com.welmemex.loopj.http.api;

import com.welmemex.loopj.http.HttpClient2;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.ResponseHandler;

public final class ApiClient {
	private static HttpClient2 httpClient = new HttpClient2();
	
	public static void get(String path, RequestParams params, ResponseHandler responseHandler) {
		httpClient.get(buildUrl(path), params, responseHandler);
	}
	
	public static void post(String path, RequestParams params, ResponseHandler responseHandler) {
		httpClient.post(buildUrl(path), params, responseHandler);
	}

	private static String buildUrl(String path) {
		return path == null ? UrlConfig.apiUrl : UrlConfig.apiUrl + path;
	}
}
