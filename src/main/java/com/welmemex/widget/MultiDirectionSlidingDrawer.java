/*
 * Positions a handle child and a content child found by the handle and content attribute ids.
 * Nothing animates: open and close only flip expanded, toggle the content's visibility and request
 * a new layout. onMeasure gives the content the space beside the handle minus topOffset along the
 * chosen axis. onLayout moves the handle from the start edge to topOffset from the opposite edge
 * and puts the content on the handle's trailing side.
 */
package com.welmemex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welmemex.R;

/**
 * A drawer: a handle and a content area that can be pulled out from four directions (direction:
 * right to left, bottom to top, left to right, top to bottom). When closed only the handle shows,
 * against the starting edge; when open the content fills the rest; tapping the handle opens and
 * closes it (allowSingleTap). topOffset is the distance left from the opposite edge when open,
 * bottomOffset is the handle's distance from the starting edge when closed.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	private static final int RIGHT_TO_LEFT = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int TOP_TO_BOTTOM = 3;

	private final int direction;
	private final int handleId;
	private final int contentId;
	private final int topOffset;
	private final int bottomOffset;
	private final boolean allowSingleTap;
	private View handle;
	private View content;
	private boolean expanded = false;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.multiDirectionSlidingDrawerAttrs);
		// Defaults are bottom to top, no offsets, and single tap enabled.
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		topOffset = a.getDimensionPixelSize(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		bottomOffset = a.getDimensionPixelSize(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must name children of this drawer, since the click listener and the initially
		// hidden content depend on them.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allowSingleTap) {
					if (expanded) {
						close();
					} else {
						open();
					}
				}
			}
		});
		// Starts hidden to match expanded being false.
		content.setVisibility(GONE);
	}

	/** 打开抽屉 */
	public void open() {
		expanded = true;
		content.setVisibility(VISIBLE);
		requestLayout();
		invalidate();
	}

	/** 合上抽屉 */
	public void close() {
		expanded = false;
		content.setVisibility(GONE);
		requestLayout();
		invalidate();
	}

	private boolean isVertical() {
		return direction == BOTTOM_TO_TOP || direction == TOP_TO_BOTTOM;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (isVertical()) {
			measureChild(handle, widthMeasureSpec, heightMeasureSpec);
			// Example: height 800, topOffset 100 and a 40 px handle leave 660 for the content; the
			// result is clamped at 0 if offset and handle exceed the height.
			int contentHeight = Math.max(0, height - topOffset - handle.getMeasuredHeight());
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		} else {
			// Horizontal directions apply the same rule to widths.
			measureChild(handle, widthMeasureSpec, heightMeasureSpec);
			int contentWidth = Math.max(0, width - topOffset - handle.getMeasuredWidth());
			content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = handle.getMeasuredWidth();
		int hh = handle.getMeasuredHeight();
		int cw = content.getMeasuredWidth();
		int ch = content.getMeasuredHeight();
		// 把手在起始边（合上）或内容之前（打开），内容紧跟把手
		switch (direction) {
		case BOTTOM_TO_TOP: {
			// Worked case: height 800, handle 40, bottomOffset 20, topOffset 100. Closed, the
			// handle top is 740; open, it is 100 and the content spans 140 to 800.
			int handleTop = expanded ? topOffset : height - hh - bottomOffset;
			// (width - hw) / 2 centres the handle across; integer division can shift an odd
			// leftover by one pixel.
			handle.layout((width - hw) / 2, handleTop, (width + hw) / 2, handleTop + hh);
			content.layout(0, handleTop + hh, cw, handleTop + hh + ch);
			break;
		}
		case TOP_TO_BOTTOM: {
			// Mirror of bottom to top: with the same numbers, open puts the handle top at 660 and
			// the content from 0 to 660 above it.
			int handleTop = expanded ? height - topOffset - hh : bottomOffset;
			handle.layout((width - hw) / 2, handleTop, (width + hw) / 2, handleTop + hh);
			content.layout(0, handleTop - ch, cw, handleTop);
			break;
		}
		case RIGHT_TO_LEFT: {
			// The handle is centred vertically. Closed, it sits bottomOffset in from the right
			// edge; open, it sits topOffset from the left with the content to its right.
			int handleLeft = expanded ? topOffset : width - hw - bottomOffset;
			handle.layout(handleLeft, (height - hh) / 2, handleLeft + hw, (height + hh) / 2);
			content.layout(handleLeft + hw, 0, handleLeft + hw + cw, ch);
			break;
		}
		case LEFT_TO_RIGHT: {
			// Open places the handle topOffset from the right edge, and the content ends at the
			// handle on its left.
			int handleLeft = expanded ? width - topOffset - hw : bottomOffset;
			handle.layout(handleLeft, (height - hh) / 2, handleLeft + hw, (height + hh) / 2);
			content.layout(handleLeft - cw, 0, handleLeft, ch);
			break;
		}
		}
	}
}
