package com.welmemex.httpoperation;

import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class UrlBuilder {
	StringBuilder urlBuilder = null; ArrayList<BasicNameValuePair> params
		= new ArrayList<BasicNameValuePair>(); 
	//==============================================================
	public UrlBuilder(String baseUrl) {
		urlBuilder = new StringBuilder(baseUrl); 
		if (!baseUrl.endsWith("?")) {
			urlBuilder.append("?"); 
		}
	}
	
	public final void addParam(String field, String value) {
		params.add(new BasicNameValuePair(field, value)); 
	}
	
	@Override
	public final String toString() {
		// The encoded params follow the base URL, and the builder is left as it was, so each call
		// gives the same URL. For example, a=1 and b="x y" give "a=1&b=x+y".
		String requestString = URLEncodedUtils.format(params, "UTF-8"); 
		return(urlBuilder.toString() + requestString); 
	}
}
