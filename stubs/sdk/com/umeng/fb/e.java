package com.umeng.fb;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's feedback thread, under the name the feedback screens call:
 * its id and its entries, oldest first, as the local store (com.umeng.fb.c.e) keeps them.
 */
public class e {

	/** the thread's id */
	public final String c;
	public final List<d> f = new ArrayList<d>();

	public e(String id, JSONArray entries) {
		c = id;
		for (int i = 0; i < entries.length(); i++) {
			f.add(new d(entries.optJSONObject(i)));
		}
	}

	public d a(int position) {
		return f.get(position);
	}
}
