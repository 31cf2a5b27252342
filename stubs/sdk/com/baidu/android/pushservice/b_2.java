package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's notification style builder, under the name the app calls.
 */
public class b_2 {
	private int icon;

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	/**
	 * The icon of push notifications.
	 */
	public void a(int icon) {
		this.icon = icon;
	}
}
