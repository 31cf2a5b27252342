/*
 * Shows a full-screen ViewPager of images. Each page inflates its own view, starts a loading
 * animation and asks ImageLoader3 for a square thumbnail sized to the screen width. The URL prefix
 * depends on page_source, and the loader is recycled in onDestroy, while Umeng analytics gets the
 * resume and pause calls.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.AppUtils;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.ImageLoader3;

/**
 * The large-image viewer: swipe left and right through the passed-in images (picurl, paths on the
 * image server), starting from the one at index. When page_source is 1 they are magazine article
 * images, when 2 they are item images; the two have different thumbnail address prefixes.
 */
public class ZoomImageActivity extends Activity {

	ViewPager viewPager;
	String[] picUrls;
	int pageSource;
	int imageSize;
	ImageLoader3 imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_zoomimage);

		imageLoader = new ImageLoader3(this);
		// Used for both width and height, so every request asks for a square image as wide as the
		// screen.
		imageSize = Math.round(AppUtils.getScreenWidth(this));

		Intent intent = getIntent();
		picUrls = intent.getStringArrayExtra("picurl");
		if (picUrls == null) {
			// With no picurl extra the pager has zero pages instead of failing in getCount.
			picUrls = new String[0];
		}
		// Defaults to 2, so a missing page_source is treated as item images.
		pageSource = intent.getIntExtra("page_source", 2);

		viewPager = (ViewPager) findViewById(R.id.zoomimage);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(intent.getIntExtra("index", 0));

		findViewById(R.id.zoomimage_back_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 杂志图片走HttpUtil的缩略图地址，单品图片走UrlConfig的
	 */
	final String imageUrl(int position) {
		String base = pageSource == 1 ? HttpUtil.thumbProxyUrl : UrlConfig.thumbPicUrl;
		// For example, page_source 1, a picture path p.jpg and a width of 720 give
		// HttpUtil.thumbProxyUrl + "p.jpg&w=720&h=720".
		return base + picUrls[position] + "&w=" + imageSize + "&h=" + imageSize;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			imageLoader.recycle();
			imageLoader = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picUrls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ZoomImageActivity.this).inflate(R.layout.zoomimage_pageview_item, null);
			final ImageView loadingView = (ImageView) view.findViewById(R.id.load_iv);
			ImageView image = (ImageView) view.findViewById(R.id.zoom_pageview_image);
			loadingView.setBackgroundResource(R.anim.img_load_anim);
			// Posted so that the animation starts after the view is attached; an AnimationDrawable
			// started before that may not run.
			loadingView.post(new Runnable() {
				@Override
				public void run() {
					((AnimationDrawable) loadingView.getBackground()).start();
				}
			});
			imageLoader.display(imageUrl(position), image, -1);
			container.addView(view, 0);
			return view;
		}
	}
}
