/*
 * A button that ignores a press passed down from a pressed parent, so tapping elsewhere in a list
 * row does not light it up. Its own presses and every release still reach the normal handling.
 */
package com.welmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button in a list row: when the whole row is pressed, the button does not show the pressed
 * state along with it.
 */
public class FixedListButton extends Button {

	public FixedListButton(Context context) {
		super(context);
	}

	public FixedListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// 按下来自所在的行时不显示
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
			return;
		}
		super.setPressed(pressed);
	}
}
