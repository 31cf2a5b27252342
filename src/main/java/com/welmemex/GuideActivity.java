/*
 * Shows a full-screen walkthrough of four images in a ViewPager, with a row of indicator dots
 * below it and an entry button that appears on the fourth page. onCreate builds the four
 * ImageViews and hands them to GuidePageAdapter. It registers a page listener that records the
 * selected page in currentPage and invalidates PointAdapter, so every dot redraws against that
 * shared index. The dot grid is sized from the screen density to fit the dot count exactly. The
 * button starts HomeFragmentActivity and finishes this activity.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmemex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	
	/**
	 * Pages in display order; the pager adapter keeps this same list, so its size sets the page
	 * count.
	 */
	private List<View> guideViews = new ArrayList<View>();
	private ViewPager viewPager;
	
	private GridView pointGridView;
	PointAdapter pointAdapter;
	/**
	 * Index 0 is the unselected dot and index 1 the selected dot; PointAdapter picks one by
	 * comparing a position with currentPage.
	 */
	private Integer[] pointDrawables = {R.drawable.magazine_point_off, R.drawable.magazine_point_on};
	/**
	 * Written by the page listener and read by PointAdapter; starting at 0 highlights the first
	 * dot before any swipe.
	 */
	int currentPage = 0;
	/**
	 * Stays 0 until onCreate reads the real density, so any dot size computed before that would be
	 * zero.
	 */
	private float density = 0f;
	/**
	 * Must equal the number of pages added to guideViews, because it sets both the grid's column
	 * count and the number of dots.
	 */
	private int pointCount = 4;
	
	Button intoAppButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.guide);
		density = AppUtils.getDensity(this);
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		// One LayoutParams instance is shared by all four pages, and each page fills the pager.
		LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		ImageView iv1 = new ImageView( this );
		iv1.setLayoutParams( params );
		iv1.setBackgroundResource(R.drawable.guide_1);
		
		ImageView iv2 = new ImageView( this );
		iv2.setLayoutParams( params );
		iv2.setBackgroundResource(R.drawable.guide_2);
		
		ImageView iv3 = new ImageView( this );
		iv3.setLayoutParams( params );
		iv3.setBackgroundResource(R.drawable.guide_3);
		
		ImageView iv4 = new ImageView( this );
		iv4.setLayoutParams( params );
		iv4.setBackgroundResource(R.drawable.guide_4);
		
		guideViews.add(iv1);
		guideViews.add(iv2);
		guideViews.add(iv3);
		guideViews.add(iv4);
		GuidePageAdapter pagerAdapter = new GuidePageAdapter( guideViews );
		viewPager.setAdapter( pagerAdapter );
		// The listener uses intoAppButton, which is assigned further down; this works because
		// nothing in onCreate selects a page.
		viewPager.setOnPageChangeListener( new android.support.v4.view.ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled( int position, float positionOffset,
					int positionOffsetPixels )
			{
			}

			@Override
			public void onPageScrollStateChanged( int state )
			{
			}

			@Override
			public void onPageSelected( int position )
			{
				currentPage = position;
				// Invalidating makes the grid rebuild every dot view, so the old and new selected
				// dots both change.
				if(null != pointAdapter){
					pointAdapter.notifyDataSetInvalidated();
				}
				// Only index 3, the last page, shows the entry button; swiping back hides it
				// again.
				switch (position) {
				case 0:
				case 1:
				case 2:
					intoAppButton.setVisibility(View.GONE);
					break;
				case 3:
					intoAppButton.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		} );
		pointGridView = (GridView) findViewById(R.id.magazine_point_gridview);
		// One column per dot keeps all the dots in a single row.
		pointGridView.setNumColumns(pointCount);
		pointAdapter = new PointAdapter(this, pointCount);
		pointGridView.setAdapter(pointAdapter);
		
		// The cast holds only while the grid's parent in the guide layout is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pointGridView.getLayoutParams();
		// Width is the dots at 15dp each plus 6dp gaps between them; at density 2 with 4 dots this
		// gives round(120) + round(36) = 156 px.
		layoutParams.width = Math.round(density * 15 * pointCount) + Math.round(density * 6 * (pointCount - 1));
		// Height is one dot, 15dp truncated to an int, for example 30 px at density 2.
		layoutParams.height = (int) (density * 15);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		pointGridView.setLayoutParams(layoutParams);
		
		intoAppButton = (Button) findViewById(R.id.into_app_btn);
		intoAppButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GuideActivity.this, HomeFragmentActivity.class);
				startActivity(intent);
				// Finishing removes the guide from the back stack, so Back from the home screen
				// does not reopen it.
				finish();
			}
		});
	}

	/**
	 * Serves prebuilt views, and each page object is the View itself, which is why
	 * isViewFromObject compares by identity.
	 */
	private final class GuidePageAdapter extends PagerAdapter
	{
		List<View> views;

		public GuidePageAdapter( List<View> views )
		{
			this.views = views;
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject( View view, Object object )
		{
			return view == object;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{

			// Detaches the stored view but keeps it in the list, so instantiateItem can attach the
			// same instance again later.
			container.removeView( views.get( position ) );
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position )
		{

			// Reuses the stored view instead of creating one; the returned object is what
			// isViewFromObject later matches.
			container.addView( views.get( position ) );

			return views.get( position );
		}

		/**
		 * 在notifyDataSetChanged时强制重新创建页面
		 * 
		 * @param object
		 * @return
		 */
		@Override
		public int getItemPosition( Object object )
		{
			return POSITION_NONE;
		}
	}
	
	/**
	 * Supplies one dot per page and keeps no per-dot state; it reads the outer currentPage on
	 * every call, so invalidating it is enough to move the highlight.
	 */
	final class PointAdapter extends BaseAdapter{
        int count = 0;
        private Context context;
        
        public PointAdapter(Context context, int count){
        	this.context = context;
        	this.count = count;
        }
        
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int index) {
			// The -1 is always overwritten below, so the array index is 0 or 1.
			int pointIndex = -1;
			if(index == currentPage){
				pointIndex = 1;
			}else{
				pointIndex = 0;
			}
			return pointDrawables[pointIndex];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// Creates a new view on every call instead of reusing convertView, so each
			// invalidation rebuilds all the dots.
			ImageView imageView = new ImageView(context);
            // Each cell is 15dp square, matching the grid height set in onCreate.
            imageView.setLayoutParams(new GridView.LayoutParams((int)(density * 15), (int)(density * 15)));
            if(position == currentPage){
            	imageView.setImageResource(pointDrawables[1]);
            }else{
            	imageView.setImageResource(pointDrawables[0]);
            }
            // CENTER draws the dot at its own size, unscaled, within the 15dp cell.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            return imageView;
		}
		
	}

}
