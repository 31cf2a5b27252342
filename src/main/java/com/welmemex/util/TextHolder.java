/*
 * Holds a string and a flag, both fixed at construction.
 */
package com.welmemex.util;

public final class TextHolder {
	private String text;
	private boolean flag;

	public TextHolder(String text, boolean flag) {
		this.text = text;
		this.flag = flag;
	}

	public final void trigger() {
		if (flag) {
			String xx = text;
		}
	}
}
