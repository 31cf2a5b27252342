package com.umeng.fb;

import org.json.JSONObject;

import java.util.Date;

/**
 * Stand-in for the Umeng feedback SDK's entry of a feedback thread (the feedback itself, a reply
 * of the user or of the developer), under the name the feedback screens call. It is read from the
 * JSON kept by the local store (com.umeng.fb.c.e).
 */
public class d {

	/** where the entry stands: on its way, not sent, sent again, or with the service */
	public enum a_2 {
		Sending, Fail, Resending, Sent
	}

	/** who wrote it: the feedback that opens a thread, a reply of the user, a reply of the developer */
	public enum b_2 {
		Starting, UserReply, DevReply
	}

	public a_2 f;
	public b_2 e;
	/** when it was written */
	public Date d_3;
	private final String content;

	public d(JSONObject json) {
		f = a_2.valueOf(json.optString("state", a_2.Sent.name()));
		e = b_2.valueOf(json.optString("kind", b_2.UserReply.name()));
		long time = json.optLong("datetime", 0);
		d_3 = time == 0 ? null : new Date(time);
		content = json.optString("content");
	}

	/** the text */
	public String a() {
		return content;
	}
}
