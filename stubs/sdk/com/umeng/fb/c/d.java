package com.umeng.fb.c;

import android.content.Context;

import com.umeng.fb.d.a_2;
import com.umeng.fb.d.b_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Umeng feedback SDK's entry builder, under the name the feedback screens call.
 */
public class d {

	/**
	 * A new entry, on its way: the user's reply in the thread of that id, or, for a null id, the
	 * feedback that opens a new thread.
	 */
	public static JSONObject a(Context context, String content, String threadId) throws JSONException {
		JSONObject entry = new JSONObject();
		entry.put("thread", threadId == null ? UUID.randomUUID().toString() : threadId);
		entry.put("entry", UUID.randomUUID().toString());
		entry.put("kind", (threadId == null ? b_2.Starting : b_2.UserReply).name());
		entry.put("content", content);
		entry.put("datetime", System.currentTimeMillis());
		entry.put("state", a_2.Sending.name());
		return entry;
	}
}
