/*
 * A TextView whose isFocused always returns true, so TextView keeps its marquee running whether or
 * not the view holds real focus.
 */
package com.welmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusedtrueTextView extends TextView {

	public FocusedtrueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 始终为：获得焦点，跑马灯效果
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
