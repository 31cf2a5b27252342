/*
 * A GridView that measures its height with a huge AT_MOST limit, so it grows to fit all its rows
 * instead of scrolling inside a bounded height.
 */
package com.welmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ActivityGridView extends GridView {

	public ActivityGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ActivityGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActivityGridView(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The shift keeps the size inside the 30 bits a MeasureSpec has for size, because the top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
