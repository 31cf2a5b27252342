package com.welmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 列表行里的按钮：点按整行时按钮不跟着显示按下状态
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
