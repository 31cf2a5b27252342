package com.umeng.common;

import android.content.Context;

/**
 * Stand-in for the Umeng SDK's resource lookup, under the name the feedback screens call: the ids of
 * the app's resources by name (the SDK ships no R of its own).
 */
public class c {

	private final Context context;

	private c(Context context) {
		this.context = context.getApplicationContext();
	}

	public static c a(Context context) {
		return new c(context);
	}

	/** an id */
	public int a(String name) {
		return find(name, "id");
	}

	/** a drawable */
	public int b(String name) {
		return find(name, "drawable");
	}

	/** a layout */
	public int c(String name) {
		return find(name, "layout");
	}

	/** a string */
	public int d(String name) {
		return find(name, "string");
	}

	private int find(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
