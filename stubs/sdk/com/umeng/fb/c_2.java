package com.umeng.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.common.c;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's entry points, under the name the app calls. The feedback
 * service cannot be had: the stand-in keeps the device's threads in a local store
 * (com.umeng.fb.c.e) and talks over HTTP to the small replacement of the service in the server
 * stand-in (standin.Feedback) at feedbackUrl.
 */
public class c_2 {

	/** The feedback service's address: a setting that a run points at its server, like the app's UrlConfig. */
	public static String feedbackUrl = "http://feedback.example/index.php?";

	/** Whether the send-feedback screen shows its go-back button (b()). */
	public static boolean goBack;

	/**
	 * Opens the send-feedback screen.
	 */
	public static void a(Context context) {
		com.umeng.fb.c.a_2.a(context);
	}

	/**
	 * Turns on the alert for new developer replies: asks the service for them in the background
	 * and, when one came that is not kept yet, keeps it and shows the alert over the activity,
	 * which offers to open its thread.
	 */
	public static void a(final Context context, final a_2 type) {
		if (com.umeng.fb.c.e.a(context).isEmpty()) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<JSONObject> replies = c(context);
				if (replies.isEmpty() || type != a_2.AlertDialog) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						alert(context, replies.get(replies.size() - 1));
					}
				});
			}
		}.start();
	}

	/**
	 * Shows the go-back button on the send-feedback screen.
	 */
	public static void b() {
		goBack = true;
	}

	/** Fetches this device's developer replies and keeps those not kept yet; gives these. */
	public static List<JSONObject> c(Context context) {
		List<JSONObject> added = new ArrayList<JSONObject>();
		try {
			JSONArray replies = com.umeng.fb.a.f.a("replies", "device=" + URLEncoder.encode(com.umeng.fb.c.e.device(context), "UTF-8")).getJSONArray("data");
			for (int i = 0; i < replies.length(); i++) {
				JSONObject reply = replies.getJSONObject(i);
				if (!com.umeng.fb.c.e.has(context, reply.getString("thread"), reply.getString("entry"))) {
					reply.put("kind", d.b_2.DevReply.name());
					reply.put("state", d.a_2.Sent.name());
					com.umeng.fb.c.e.a(context, reply);
					added.add(reply);
				}
			}
		} catch (Exception ex) {
			// no answer: asked again on the next resume
		}
		return added;
	}

	private static void alert(final Context context, final JSONObject reply) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		c res = c.a(context);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(res.c("umeng_fb_new_reply_alert_dialog"));
		((TextView) dialog.findViewById(res.a("umeng_fb_new_dev_reply_box"))).setText(reply.optString("content"));
		dialog.findViewById(res.a("umeng_fb_exitBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(res.a("umeng_fb_see_detail_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				com.umeng.fb.c.a_2.c(context, reply.optString("thread"));
			}
		});
		dialog.show();
	}
}
