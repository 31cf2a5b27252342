package com.umeng.fb.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.d.a_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Umeng feedback SDK's local store, under the name the feedback screens call: the
 * device's feedback threads, each a JSON array of its entries under the thread's id in the
 * preferences "umeng_feedback". The screens shown listen for its changes.
 */
public class e {

	private static final Object lock = new Object();
	private static final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();

	/** Keeps the entry as sending; nothing for null. */
	public static void c(Context context, JSONObject entry) {
		put(context, entry, a_2.Sending);
	}

	/** Keeps the entry as not sent; nothing for null. */
	public static void d(Context context, JSONObject entry) {
		put(context, entry, a_2.Fail);
	}

	/** Keeps the entry in its state, in place of the kept entry of the same id. */
	public static void a(Context context, JSONObject entry) {
		put(context, entry, null);
	}

	/** The thread of that id (no entries when none is kept). */
	public static com.umeng.fb.e b(Context context, String threadId) {
		synchronized (lock) {
			return new com.umeng.fb.e(threadId, entries(context, threadId));
		}
	}

	/** Every thread, the one with the newest entry first. */
	public static List<com.umeng.fb.e> a(Context context) {
		List<com.umeng.fb.e> threads = new ArrayList<com.umeng.fb.e>();
		synchronized (lock) {
			for (String id : prefs(context).getAll().keySet()) {
				com.umeng.fb.e thread = b(context, id);
				if (!thread.f.isEmpty()) {
					threads.add(thread);
				}
			}
		}
		Collections.sort(threads, new Comparator<com.umeng.fb.e>() {
			@Override
			public int compare(com.umeng.fb.e a, com.umeng.fb.e b) {
				return Long.compare(last(b), last(a));
			}
		});
		return threads;
	}

	/** Whether an entry of that id is kept. */
	public static boolean has(Context context, String threadId, String entryId) {
		synchronized (lock) {
			JSONArray entries = entries(context, threadId);
			for (int i = 0; i < entries.length(); i++) {
				if (entryId.equals(entries.optJSONObject(i).optString("entry"))) {
					return true;
				}
			}
			return false;
		}
	}

	/** This device's id with the feedback service, made once. */
	public static String device(Context context) {
		SharedPreferences p = context.getSharedPreferences("umeng_feedback_device", 0);
		synchronized (lock) {
			if (!p.contains("device")) {
				p.edit().putString("device", UUID.randomUUID().toString()).commit();
			}
			return p.getString("device", "");
		}
	}

	/** The listener runs on the main thread after each change, until it is removed. */
	public static void listen(Runnable listener) {
		listeners.add(listener);
	}

	public static void unlisten(Runnable listener) {
		listeners.remove(listener);
	}

	private static void put(Context context, JSONObject entry, a_2 state) {
		if (entry == null) {
			return;
		}
		synchronized (lock) {
			try {
				if (state != null) {
					entry.put("state", state.name());
				}
				String threadId = entry.getString("thread");
				JSONArray entries = entries(context, threadId);
				JSONArray kept = new JSONArray();
				boolean replaced = false;
				for (int i = 0; i < entries.length(); i++) {
					JSONObject old = entries.getJSONObject(i);
					boolean same = old.optString("entry").equals(entry.optString("entry"));
					kept.put(same ? entry : old);
					replaced |= same;
				}
				if (!replaced) {
					kept.put(entry);
				}
				prefs(context).edit().putString(threadId, kept.toString()).commit();
			} catch (JSONException ex) {
				return;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Runnable listener : listeners) {
					listener.run();
				}
			}
		});
	}

	private static JSONArray entries(Context context, String threadId) {
		try {
			return new JSONArray(prefs(context).getString(threadId, "[]"));
		} catch (JSONException ex) {
			return new JSONArray();
		}
	}

	private static long last(com.umeng.fb.e thread) {
		java.util.Date date = thread.a(thread.f.size() - 1).d_3;
		return date == null ? 0 : date.getTime();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_feedback", 0);
	}
}
