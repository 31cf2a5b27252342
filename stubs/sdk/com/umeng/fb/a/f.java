package com.umeng.fb.a;

import android.content.Context;

import com.umeng.fb.c_2;
import com.umeng.fb.d.a_2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Stand-in for the Umeng feedback SDK's sender, under the name the feedback screens call: posts one
 * entry to the feedback service (c_2.feedbackUrl, action Feedback.post) with this device's id,
 * then keeps it as sent, or as not sent when the service cannot be reached or refuses it. A null
 * entry is not sent.
 */
public class f implements Runnable {

	private final JSONObject entry;
	private final Context context;

	public f(JSONObject entry, Context context) {
		this.entry = entry;
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		if (entry == null) {
			return;
		}
		try {
			StringBuilder form = new StringBuilder("device=").append(URLEncoder.encode(com.umeng.fb.c.e.device(context), "UTF-8"));
			for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!"state".equals(key)) {
					form.append('&').append(key).append('=').append(URLEncoder.encode(entry.getString(key), "UTF-8"));
				}
			}
			JSONObject answer = a("post", form.toString());
			if (!"0".equals(answer.getString("errcode"))) {
				throw new IOException(answer.optString("errdes"));
			}
			entry.put("state", a_2.Sent.name());
			com.umeng.fb.c.e.a(context, entry);
		} catch (Exception ex) {
			com.umeng.fb.c.e.d(context, entry);
		}
	}

	/** Posts the form to the service's action Feedback.<action> and gives its answer section. */
	public static JSONObject a(String action, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(c_2.feedbackUrl + "action=Feedback." + action).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8")).getJSONObject(action);
		} finally {
			connection.disconnect();
		}
	}
}
