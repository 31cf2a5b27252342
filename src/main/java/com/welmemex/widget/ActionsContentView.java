/*
 * Lays out two full-height children. The menu is pinned at x 0 and sized to width minus spacing;
 * the title-plus-content LinearLayout is shifted right by contentLeft. toggleMenu and hideMenu
 * animate contentLeft with a Scroller stepped by slideStep on the UI thread, while refreshMenu
 * jumps there at once. onLayout re-derives contentLeft from menuOpen only when no slide is
 * running, and the menu view is hidden whenever the content fully covers it.
 */
package com.welmemex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welmemex.R;

/**
 * Container for the left slide-out menu: the menu (actions_layout) is underneath, and on top are
 * the title bar (title_layout) plus the content (content_layout). When the menu is open the
 * content moves right, leaving only a strip spacing wide visible; tapping that strip closes the
 * menu.
 */
public class ActionsContentView extends ViewGroup {

	/**
	 * 关注菜单开关的页面
	 */
	public interface MenuToggleListener {
	}

	/**
	 * 标题栏和内容
	 */
	public View contentView;
	private final View actionsView;
	/**
	 * 菜单打开时内容露出的宽度
	 */
	private final int spacing;
	private final int duration;
	private final Scroller scroller;
	private boolean menuOpen = false;
	private int contentLeft = 0;
	private MenuToggleListener menuToggleListener;

	/**
	 * Spacing and fling duration fall back to resource defaults. The three layout ids default to
	 * 0, which cannot be inflated, so all three attributes must be set.
	 */
	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.actionsContentViewAttrs);
		int actionsLayout = a.getResourceId(
				R.styleable.ActionsContentView_actions_layout, 0);
		int titleLayout = a.getResourceId(
				R.styleable.ActionsContentView_title_layout, 0);
		int contentLayout = a.getResourceId(
				R.styleable.ActionsContentView_content_layout, 0);
		spacing = a.getDimensionPixelSize(
				R.styleable.ActionsContentView_spacing, getResources()
						.getDimensionPixelSize(R.dimen.default_actionscontentview_spacing));
		duration = a.getInteger(R.styleable.ActionsContentView_fling_duration,
				getResources().getInteger(R.integer.default_actionscontentview_fling_duration));
		a.recycle();
		scroller = new Scroller(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		actionsView = inflater.inflate(actionsLayout, this, false);
		actionsView.setVisibility(View.INVISIBLE);
		addView(actionsView);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(titleLayout, content, true);
		// The content gets height 0 with weight 1, so it fills whatever space the title bar
		// leaves.
		content.addView(inflater.inflate(contentLayout, content, false),
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		contentView = content;
		addView(content);
	}

	public void setMenuToggleListener(MenuToggleListener listener) {
		menuToggleListener = listener;
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	/**
	 * 打开或收起菜单（滑动）
	 */
	public void toggleMenu() {
		if (menuOpen) {
			hideMenu();
		} else {
			menuOpen = true;
			actionsView.setVisibility(View.VISIBLE);
			slideTo(openLeft());
		}
	}

	/**
	 * 收起菜单（滑动）
	 */
	public void hideMenu() {
		menuOpen = false;
		slideTo(0);
	}

	/**
	 * 不滑动，直接摆成打开（true）或收起的样子
	 */
	public void refreshMenu(boolean open) {
		scroller.forceFinished(true);
		menuOpen = open;
		contentLeft = open ? openLeft() : 0;
		actionsView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	/**
	 * Example: width 480 and spacing 60 give 420, leaving a 60 px strip of content. Before the
	 * first layout getWidth() is 0, so the result clamps to 0.
	 */
	private int openLeft() {
		return Math.max(0, getWidth() - spacing);
	}

	private void slideTo(int left) {
		scroller.forceFinished(true);
		// The slide starts from the current contentLeft, so reversing mid-slide continues from
		// where the content actually is.
		scroller.startScroll(contentLeft, 0, left - contentLeft, 0, duration);
		// Removing any pending step first keeps only one chain of steps running.
		removeCallbacks(slideStep);
		post(slideStep);
	}

	private final Runnable slideStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int left = more ? scroller.getCurrX() : scroller.getFinalX();
			// offsetLeftAndRight shifts the laid-out content by the change since the last step,
			// and contentLeft follows it so the next step and any layout during the slide stay
			// consistent.
			contentView.offsetLeftAndRight(left - contentLeft);
			contentLeft = left;
			invalidate();
			if (more) {
				// About 16 ms between steps, roughly one frame at 60 Hz.
				postDelayed(this, 16);
			} else if (!menuOpen) {
				actionsView.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		actionsView.measure(
				MeasureSpec.makeMeasureSpec(Math.max(0, width - spacing), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (scroller.isFinished()) {
			contentLeft = menuOpen ? openLeft() : 0;
		}
		actionsView.layout(0, 0, actionsView.getMeasuredWidth(),
				actionsView.getMeasuredHeight());
		contentView.layout(contentLeft, 0,
				contentLeft + contentView.getMeasuredWidth(),
				contentView.getMeasuredHeight());
	}

	/**
	 * 菜单打开时，露出的内容条上的触摸都用来收起菜单
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only touches at or right of the content's left edge are taken, so the open menu keeps
		// receiving its own taps.
		return menuOpen && ev.getX() >= contentLeft;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning menuOpen claims the gesture so its UP arrives here; when the menu is closed,
		// events fall through.
		if (menuOpen && event.getAction() == MotionEvent.ACTION_UP) {
			hideMenu();
		}
		return menuOpen;
	}
}
