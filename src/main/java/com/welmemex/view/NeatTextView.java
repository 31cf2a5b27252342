/*
 * A TextView that draws its text itself, one character at a time, starting a new line when the
 * next character doesn't fit the width or is a newline. With ellipsize end, the last spot on the
 * last allowed line becomes an ellipsis. After drawing, the view sets its own height from the
 * number of lines used. The two-argument constructor reads the attributes by hand, scaling padding
 * by the display density stored in AppPreferences.
 */
package com.welmemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welmemex.YiMShowApplication;
import com.welmemex.app.AppPreferences;
import com.welmemex.util.AppUtils;

public class NeatTextView extends TextView {

	private String text;

	private float textSize;

	private int textColor;

	private Paint paint;

	private float viewWidth;

	private float paddingLeft;

	private float paddingRight;

	private float paddingTop;

	private int maxLines;

	private float lineSpacing;

	private int ellipsize;

	private final String namespace = "http://abc.123/text";

	public NeatTextView(Context context) {
		super(context);
		// Built in code: the view's own paint and text size, the layouts' default of 50 lines, no
		// padding.
		paint = getPaint();
		textSize = paint.getTextSize();
		maxLines = 50;
	}

	/**
	 * Only this constructor reads attributes and sets paint's size and colour from them. Views built
	 * with the one-argument constructor draw nothing until text is set.
	 */
	public NeatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppPreferences preferences = new AppPreferences(
				YiMShowApplication.getAppContext());
		float deviceDensity = preferences.getDisplayDensity();

		paint = getPaint();
		text = attrs
				.getAttributeValue("http://schemas.android.com/apk/res/android",
						"text");
		// textSize is read as an integer dp value, default 14, and converted to pixels.
		textSize = AppUtils.dipToPx(YiMShowApplication.getAppContext(), attrs
				.getAttributeIntValue(
						"http://schemas.android.com/apk/res/android",
						"textSize", 14));
		textColor = attrs.getAttributeIntValue(namespace, "textColor",
				0xFF000000);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 0)
				* deviceDensity;
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0)
				* deviceDensity;
		paddingTop = attrs.getAttributeIntValue(namespace, "paddingTop", 0)
				* deviceDensity;
		ellipsize = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "ellipsize",0);
		maxLines = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "maxLines", 50);
		// The line gap is 4.5 dp in pixels, so at density 2 it is 9 px.
		lineSpacing = 1.5f * 3f * deviceDensity;
		// If the stored density is 0, the paint falls back to 21 px, but textSize, which sets the
		// line positions, keeps its converted value.
		if (deviceDensity != 0) {
			paint.setTextSize(textSize);
		} else {
			paint.setTextSize(21);
		}
		paint.setColor(textColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// super.onDraw isn't called, so all visible text comes from this loop. With null text
		// nothing is drawn and the height is left as it was.
		if (text != null) {
			char[] textArr = text.toCharArray();
			float lastX = 0;
			int lastY = 0;
			for (int i = 0; i < textArr.length; i++) {
				// Each character is measured alone, so no kerning is applied between characters.
				float charWidth = paint.measureText(textArr, i, 1);
				// A newline is still measured and drawn at x 0 on the new line, and \r\n counts as
				// two line breaks.
				if (textArr[i] == '\n' || textArr[i] == '\r') {
					lastY += 1;
					lastX = 0;
				}
				// Example: with viewWidth 100, lastX 85 and charWidth 10, the remaining 15 px fits
				// this character but not another. On the last allowed line, that makes it the
				// ellipsis spot.
				if (viewWidth - lastX < 2 * charWidth
						&& viewWidth - lastX >= charWidth && lastY == maxLines-1) {
					// 3 对应 android:ellipsize="end"
					if(ellipsize==3) {
						textArr[i] = '\u2026';
					}
				} else if (viewWidth - lastX < charWidth) {
					lastX = 0;
					lastY += 1;
				}

				float x = paddingLeft + lastX;
				float y = paddingTop + (lastY + 1) * textSize + lastY
						* lineSpacing;
				canvas.drawText(textArr, i, 1, x, y, paint);
				lastX += charWidth;
			}
			
			
			// 50, the default, means no cap: the height follows the lines drawn. Any other
			// maxLines caps the height at that many lines. Each line counts as textSize +
			// lineSpacing truncated to int, plus 5 px overall, so 3 lines at 28 + 9 give 3*37 + 5
			// = 116.
			if (maxLines != 50) {
				if (lastY + 1 >= maxLines) {
					setHeight(maxLines * (int) (textSize + lineSpacing) + 5);
				} else {
					setHeight((lastY + 1) * (int) (textSize + lineSpacing) + 5);
				}
			} else {
				setHeight((lastY + 1) * (int) (textSize + lineSpacing) + 5);
			}
		}
	}
	@Override
    public CharSequence getText() {
        // Returns this view's own field, so it stays null until an android:text attribute or
        // setContentText supplies text.
        return text;
    }

	/**
	 * Sets the text and redraws; the height follows the text on that draw.
	 */
	public final void setContentText(String text) {
		this.text = text;
		invalidate();
	}
}
