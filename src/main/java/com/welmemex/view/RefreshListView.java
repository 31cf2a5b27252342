/*
 * A ListView with a pull-up footer that starts a load. initFooter measures the footer once and
 * hides it with a bottom padding of minus its height, and onTouchEvent turns vertical drags into
 * changes to that padding. setState moves the footer through hidden, pulling, release-to-load and
 * loading, updating its image, animation and text. Releasing in the release state shows the whole
 * footer, enters loading and calls onRefresh; the footer stays in loading until resetFooter is
 * called. Drags are tracked only when a listener is set and setLoadEnabled(true) was called.
 */
package com.welmemex.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmemex.R;

public class RefreshListView extends ListView{
	/** 脚布隐藏状态 */
	private static final int FOOTER_HIDE = 0;
	/** 上拉状态 */
	private static final int NORMAL = 1;
	/** 释放加载状态 */
	private static final int RELEASE_TO_FOOTER = 2;
	/** 正在加载状态 */
	private static final int REFRESHING = 3;

	/**
	 * True from an ACTION_DOWN accepted while loading is enabled until the next ACTION_UP.
	 */
	private boolean dragging = false; 
	/**
	 * Holds the Y of the last handled move, so each move applies only the distance since that
	 * move.
	 */
	private int startY = 0; 
	private int moveY = 0; 
	private View footerView; 
	private ImageView footerImage; //可上拉加载的箭头图标 
	private TextView footerText; //脚布文本 
	private ProgressBar footerProgress; //刷新进度指示器 
	/**
	 * A bottom padding of -footerHeight hides the footer, and 0 shows it fully.
	 */
	private int footerHeight; //脚布高度 
	private int state = FOOTER_HIDE; //状态标识(0: 脚布隐藏状态, 1: 上拉状态, 2: 松开加载状态, 3: 正在加载数据状态) 
	/**
	 * Set when a drag falls back from release to pulling, so setState(NORMAL) plays pull_down_anim
	 * once; it is cleared on ACTION_UP.
	 */
	private boolean needsAnimation = false; 
	private boolean loadEnabled = false; 
	private OnRefreshListener refreshListener; 
	AnimationDrawable pullAnimation; 

	float scrollOffset = 0; 


	public RefreshListView(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		initFooter(context); 

	} 

	public RefreshListView(Context context) { 
		super(context); 
		initFooter(context); 

	} 

	private void initFooter(Context context){ 
		// 添加脚布头 
		footerView = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);
		footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);//脚布图标 
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);//进度条 
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);//提示文本 


		ViewGroup.LayoutParams p = footerView.getLayoutParams(); 
		if (p == null) { 
			p = new ViewGroup.LayoutParams( 
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT); 
		} 
		// The width spec uses a parent size of 0 and the footer's width param. The height is exact
		// for a positive height param, otherwise UNSPECIFIED, so the footer reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 
				0 + 0, p.width); 
		int lpHeight = p.height; 

		int childHeightSpec; 
		if (lpHeight > 0) { 
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 
					MeasureSpec.EXACTLY); 
		} else { 
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, 
					MeasureSpec.UNSPECIFIED); 
		} 
		footerView.measure(childWidthSpec, childHeightSpec); 
		footerHeight = footerView.getMeasuredHeight(); 
		footerView.setPadding(0, 0, 0, -1 * footerHeight); //隐藏脚布 
		footerView.invalidate(); 

		// The footer row has a fixed height of footerHeight, and the false argument makes it not
		// selectable.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams( 
				ViewGroup.LayoutParams.FILL_PARENT, footerHeight); 
		addFooterView(footerView,params,false);//添加脚布 
	} 


	public final void setRefreshListener(final OnRefreshListener listener){ 
		refreshListener = listener; 
	} 

	public interface OnRefreshListener { 
		public void onRefresh(); 
	} 


	/**
	 * This is the only path out of REFRESHING; call it once loading finishes.
	 */
	public final void resetFooter(){ 
		//重置底部刷新 
		footerView.setPadding(0,0,0, -1 * footerHeight ); 
		setState(FOOTER_HIDE); 
	} 


	@Override 
	public boolean onTouchEvent(MotionEvent ev) { 
		// Without a listener, touches go straight to ListView.
		if(this.refreshListener != null){ 
			switch(ev.getAction()){ 
			case MotionEvent.ACTION_DOWN: 
				if(!dragging && loadEnabled){ 
					startY = (int) ev.getY(); 
					dragging = true; 
				} 
				break; 
			case MotionEvent.ACTION_UP: 
				dragging = false; 
				needsAnimation = false; 
				// In REFRESHING and FOOTER_HIDE, a release changes nothing.
				if(state != REFRESHING){ 
					switch(state){ 
					case NORMAL: 
						footerView.setPadding(0, 0, 0, -1 * footerHeight); 
						setState(FOOTER_HIDE); 
						break; 
					case RELEASE_TO_FOOTER: 
						footerView.setPadding(0, 0, 0, 0); 
						setState(REFRESHING); 
						if (refreshListener != null) { 
							refreshListener.onRefresh(); 
						} 
						break; 
					} 
				} 
				break; 
			case MotionEvent.ACTION_MOVE: 
				moveY = (int) ev.getY(); 
				if(dragging && state != REFRESHING){ 
					int distance = moveY - startY; 
					// Only half the finger movement is applied. An upward move gives a negative
					// distance, so subtracting it raises the padding. With footerHeight 60 and
					// padding -60, a 40 px upward move gives offset -20 and padding -40, which
					// enters NORMAL.
					int offset = distance / 2; 
					boolean handled = true; 
					switch(state){ 

					case FOOTER_HIDE: 
						footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() - offset); 
						if (footerView.getPaddingBottom() > -1 * footerHeight ){ 
							setState(NORMAL); 
						} 
						break; 
					case NORMAL: 
						// Keeps the list on its last visible row while the footer grows.
						setSelection(getLastVisiblePosition()); 
						footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() - offset); 
						if (footerView.getPaddingBottom() <= -1 * footerHeight ){ 
							setState(FOOTER_HIDE); 
						} else if (footerView.getPaddingBottom() > 0){ 
							setState(RELEASE_TO_FOOTER); 
						} 
						break; 
					case RELEASE_TO_FOOTER: 
						setSelection(getLastVisiblePosition()); 
						footerView.setPadding(0, 0, 0, footerView.getPaddingBottom() - offset); 

						if (footerView.getPaddingBottom() <= 0 ){ 
							needsAnimation = true; 
							setState(NORMAL); 
						} 
						break; 
					default: 
						handled = false; 
						break; 
					} 

					if (handled) { 
						// Only handled moves reset the reference point for the next move.
						startY = moveY; 
					} 
				} 
				break; 
			} 
		} 
		// The event always goes on to ListView, so the list also scrolls as usual.
		return super.onTouchEvent(ev); 
	} 

	/**
	 * Updates the footer views for newState and then records it; an unknown value returns early
	 * and leaves state unchanged.
	 */
	private void setState(int newState){ 
		switch(newState){ 
		case FOOTER_HIDE: 
			footerImage.clearAnimation(); 
			// FOOTER_HIDE only resets the image; the progress bar and text stay as the last state
			// set them until NORMAL or RELEASE_TO_FOOTER resets them.
			footerImage.setImageResource(R.drawable.pull_anim_01); 
			break; 
		case NORMAL: 
			footerProgress.setVisibility(View.GONE); 
			footerImage.setVisibility(View.VISIBLE); 
			footerText.setText("上拉刷新"); 
			footerImage.clearAnimation(); 

			//需要加动画 
			if (needsAnimation) { 
				footerImage.clearAnimation(); 
				footerImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pull_down_anim)); 
				// The cast needs pull_down_anim to be an animation-list drawable; the same holds
				// for pull_up_anim below.
				pullAnimation = (AnimationDrawable) footerImage.getBackground(); 



				// start is posted, so it runs on the UI thread after the current touch handling.
				footerImage.post(new Runnable() { 
					@Override 
					public void run() { 
						pullAnimation.start(); 
					} 
				}); 
				needsAnimation = false; 
			} 
			break; 
		case RELEASE_TO_FOOTER: 
			footerProgress.setVisibility(View.GONE); 
			footerImage.setVisibility(View.VISIBLE); 
			footerText.setText("松开刷新"); 
			footerImage.clearAnimation(); 
			footerImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.pull_up_anim)); 
			pullAnimation = (AnimationDrawable) footerImage.getBackground(); 

			footerImage.post(new Runnable() { 
				@Override 
				public void run() { 
					pullAnimation.start();//启动这个动画 
				} 
			}); 

			break; 
		case REFRESHING: 
			// Shows the progress bar in place of the arrow image.
			footerProgress.setVisibility(View.VISIBLE); 
			footerImage.clearAnimation(); 
			footerImage.setVisibility(View.GONE); 
			footerText.setText("正在加载"); 

			break; 
		default: 
			return; 
		} 

		state = newState; 
	} 

	public final void setLoadEnabled(final boolean enabled) { 
		loadEnabled = enabled; 
	} 
}
