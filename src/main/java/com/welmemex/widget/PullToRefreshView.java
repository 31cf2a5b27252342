/*
 * All pulling works by changing the header's top margin. At rest it is -headerHeight, which hides
 * the header above the view. Pulling down raises it toward 0, and pulling up lowers it toward
 * -(headerHeight + footerHeight), sliding the list up to expose the footer appended after it. A
 * vertical move of at least 10 px at the content's edge is intercepted and tracked, and on release
 * the view either starts a refresh or snaps back. While refreshing, every touch is swallowed until
 * the matching stop method runs.
 */
package com.welmemex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmemex.R;

/**
 * A container wrapping a list (or ScrollView): pull down at the top to refresh, pull up at the
 * bottom to load more.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView;
	private View footerView;
	private View contentView;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private TextView headerText;
	private ImageView footerImage;
	private ProgressBar footerProgress;
	private TextView footerText;
	private int headerHeight;
	private int footerHeight;
	private int lastY;
	private int pullState = PULL_NONE;
	private boolean refreshing;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// The header is measured once here, unconstrained, and that height stays fixed for the
		// view's life.
		headerHeight = measure(headerView);
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		setHeaderTopMargin(-headerHeight);
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = measure(footerView);
	}

	private static int measure(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 is the first child from XML, because the header was inserted at index 0 in the
		// constructor. Only that child is tested for top and bottom, and the footer goes after
		// every XML child.
		contentView = getChildAt(1);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only DOWN records the start point. lastY is not updated during intercepted moves, so
			// the first tracked delta spans from the press.
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			return !refreshing && canPull(y - lastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (refreshing) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: from rest at -60 with a 60 px header, two 60 px moves add 30 each and reach
			// 0, the release point. A 1 px move adds nothing, because delta / 2 truncates.
			int delta = y - lastY;
			lastY = y;
			// 拉动的距离只取手指移动的一半，拉起来有阻力
			setHeaderTopMargin(getHeaderTopMargin() + delta / 2);
			// Ready for pulling up means the margin is down past both heights, for example -110
			// with a 60 px header and a 50 px footer, so the footer is fully shown.
			boolean ready = pullState == PULL_DOWN ? getHeaderTopMargin() >= 0 : getHeaderTopMargin() <= -(headerHeight + footerHeight);
			showPullState(pullState, ready);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted gesture still starts a refresh if it
			// passed the threshold.
			if (pullState == PULL_DOWN && getHeaderTopMargin() >= 0) {
				// The listener is called here because startHeaderRefresh never calls it; the
				// pull-up start method fires its own listener instead.
				startHeaderRefresh();
				if (headerRefreshListener != null) {
					headerRefreshListener.onHeaderRefresh();
				}
			} else if (pullState == PULL_UP && getHeaderTopMargin() <= -(headerHeight + footerHeight)) {
				startFooterRefresh();
			} else {
				setHeaderTopMargin(-headerHeight);
			}
			break;
		}
		return true;
	}

	/**
	 * 列表在最上面时可以下拉，在最下面时可以上拉
	 */
	private boolean canPull(int deltaY) {
		// Moves under 10 px are left to the child, so taps and small jitters never start a pull.
		if (contentView == null || Math.abs(deltaY) < 10) {
			return false;
		}
		// Without a listener for a direction, that direction is never intercepted.
		if (deltaY > 0 && headerRefreshListener != null && isAtTop()) {
			pullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && footerRefreshListener != null && isAtBottom()) {
			pullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean isAtTop() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			// An empty list counts as at the top; otherwise the first row must be position 0 and
			// not scrolled above the top padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return contentView.getScrollY() == 0;
	}

	private boolean isAtBottom() {
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			int count = list.getChildCount();
			// The last visible row must be the adapter's last item and end inside the bottom
			// padding. Views that are neither lists nor ScrollView never report the bottom.
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (contentView instanceof ScrollView) {
			View child = ((ScrollView) contentView).getChildAt(0);
			// A ScrollView is at the bottom when its single child's height fits within scrollY
			// plus the visible height.
			return child == null || child.getMeasuredHeight() <= contentView.getScrollY() + contentView.getHeight();
		}
		return false;
	}

	private void showPullState(int state, boolean ready) {
		if (state == PULL_DOWN) {
			headerText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		} else {
			footerText.setText(ready ? R.string.pull_to_loadmore_release_label : R.string.pull_to_loadmore_pull_label);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
	}

	/**
	 * 显示头部的刷新状态（加载由调用者自己开始）
	 */
	public void startHeaderRefresh() {
		refreshing = true;
		setHeaderTopMargin(0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	private void startFooterRefresh() {
		refreshing = true;
		// Holds the margin at the footer-ready position so the footer stays visible while loading.
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerImage.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_loadmore_refreshing_label);
		if (footerRefreshListener != null) {
			footerRefreshListener.onFooterRefresh();
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopHeaderRefresh() {
		refreshing = false;
		setHeaderTopMargin(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * 加载更多结束，收起底部
	 */
	public void stopFooterRefresh() {
		refreshing = false;
		// Returns to the resting margin used after any pull, hiding the footer again.
		setHeaderTopMargin(-headerHeight);
		footerImage.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.pull_to_loadmore_pull_label);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh();
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh();
	}
}
