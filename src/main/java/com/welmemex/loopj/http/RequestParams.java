/*
 * Collects string parameters in insertion order. The same list is rendered as a URL-encoded query
 * string for GET or as a form entity for POST, both in UTF-8.
 */
package com.welmemex.loopj.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters, sent in the order they were put in; parameters whose value is null are not
 * sent.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is ignored. Putting an existing key again replaces its value but
		// keeps the key's first position.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	String getParamString() {
		// a=1 then b="x y" gives a=1&b=x+y.
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getParamString();
	}
}
