/*
 * A TextView that paints a filled trapezoid over its text, in a colour held as a string that
 * defaults to #c1c1c1. The shape spans the full height on the left edge and narrows toward the
 * right edge. onSizeChanged stores the size that onDraw uses to build the shape.
 */
package com.welmemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private String color = "#c1c1c1";

	private Paint paint;
	int width = 0;
	int height = 0;
	
	public MyTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyTextView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * The string is parsed by Color.parseColor on the next draw, which throws if the string can't
	 * be parsed; call invalidateView to redraw.
	 */
	public final void setColor(String color) {
		this.color = color;
	}

	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(Color.parseColor(color));

		Path path = new Path();
		path.moveTo(0, 0); // 此点为多边形的起点
		// Integer division runs first. For height 110 the right edge spans y 20 to 90; for height
		// 10, 10/11 is 0, so both right points sit at y 0.
		path.lineTo(width, height / 11 * 2);
		path.lineTo(width, height / 11 * 9);
		path.lineTo(0, height);
		path.close();

		canvas.drawPath(path, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	/**
	 * postInvalidate may be called from any thread.
	 */
	public final void invalidateView() {
		postInvalidate();
	}

}
