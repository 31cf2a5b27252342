/*
 * Full-screen pager that shows images given as URLs. The launching intent supplies the URL list
 * under "imgurl_list" and the starting page under "current_index". The adapter inflates one page
 * per position with a looping loading animation and asks a single shared ImageLoader3 to display
 * that position's URL in the page's image view. The loader is recycled when the activity is
 * destroyed.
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

import com.welmemex.util.ImageLoader3;

import java.util.ArrayList;

public class AppZoomImageActivity extends Activity{

    ViewPager viewPager;
    int currentIndex;
    public String logTag = "----"+AppZoomImageActivity.class.getSimpleName()+"----";
    private ArrayList<String> imageUrls;
    ImageLoader3 imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_zoomimage);
        
        imageLoader = new ImageLoader3(this);
        
        viewPager = (ViewPager)findViewById(R.id.zoomimage);
        Intent intent = getIntent();
        // Defaults to the first page when the extra is missing.
        currentIndex = intent.getIntExtra("current_index", 0);
        imageUrls = new ArrayList<String>();
        // This list replaces the empty one created above, and the page count comes from it.
        imageUrls = intent.getStringArrayListExtra("imgurl_list");
        viewPager.setAdapter(new ImagePagerAdapter());
        // The adapter is set first so the item to select exists.
        viewPager.setCurrentItem(currentIndex);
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
    	try{
    	    // The loader is recycled and its reference cleared; any exception is printed so
    	    // onDestroy still finishes.
    	    imageLoader.recycle();
    	    imageLoader = null;
    	    }catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    final class ImagePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View view = LayoutInflater.from(AppZoomImageActivity.this).inflate(R.layout.appzoomimageitem, null);
        	final ImageView loadingView = (ImageView)view.findViewById(R.id.load_iv);
        	ImageView itemImage = (ImageView)view.findViewById(R.id.item_img);
        	
        	loadingView.setBackgroundResource(R.anim.img_load_anim);
        	// The start is posted to the view's queue instead of called inline, so it runs after
        	// this method returns and the view has been added to the container.
        	loadingView.post(new Runnable() {
				
				@Override
				public void run() {
					AnimationDrawable anim = (AnimationDrawable)loadingView.getBackground();
					anim.start();
				}
			});
        	// Each page asks the shared loader for its own URL, picked by position.
        	imageLoader.display(imageUrls.get(position), itemImage,-1);
        	
            container.addView(view, 0);
            // Returning the view keeps the key consistent with isViewFromObject and destroyItem.
            return view;
        }
    }
    
}
