package com.tencent.tauth;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent open SDK's listener of an open-API request, under the name the app
 * calls: a(JSONObject) gets the answer; the others are the ways a request fails.
 */
public interface a_2 {

	void a(JSONObject response);

	void a(IOException e);

	void a(MalformedURLException e);

	void a(JSONException e);

	void a();

	void b();

	void c();

	void d();

	void e();
}
