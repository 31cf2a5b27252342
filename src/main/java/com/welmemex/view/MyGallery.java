/*
 * A Gallery that turns each fling into a single left or right key step, so one fling moves exactly
 * one item. Drag scrolling moves at 30% of the finger's distance.
 */
package com.welmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context) {
		super(context);
	}

	/**
	 * 每次滑动只切换一项
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// A positive velocity (finger moving right) steps to the previous item, while zero or
		// negative steps to the next. Returning false reports the fling as not consumed.
		if (velocityX > 0) {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}
	
	@Override  
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, 0.3f * distanceX,  distanceY);  
	}


}
