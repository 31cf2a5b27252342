/*
 * Shows images from URLs in ImageViews: displayImage uses a bitmap from memoryCache at once or
 * starts an ImageLoadTask, whose loadBitmap tries memoryCache, then fileCache, then
 * ImageDownloader. viewUrls records the latest URL asked for each view, and a finished task sets
 * its bitmap only if that URL still matches. Bitmaps given to views are recorded in bitmaps so
 * recycleBitmaps can free them together.
 */
package com.welmemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader2 {
	private MemoryCache memoryCache;
	private DiskCache fileCache;
	/**
	 * A newer displayImage on the same view replaces its URL here, which makes older tasks for
	 * that view stale.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	Context context;
	int loadCount = 0;
	/**
	 * A miss in displayImage first stores null here, which doInBackground overwrites when the load
	 * succeeds; recycleBitmaps skips the nulls.
	 */
	HashMap<String, Bitmap> bitmaps;
	/**
	 * Chooses the decoration in displayImage: 0 plain, 1 rounded corners, 2 white border, 3 and 4
	 * default-paint border, 5 as a drawable, anything else grayscale.
	 */
	int displayType = 0;

	
	public ImageLoader2(Context context) {
		this.context = context;
		executor = Executors.newFixedThreadPool(2);
		memoryCache = new MemoryCache();
		fileCache = new DiskCache();
		bitmaps = new HashMap<String, Bitmap>();
	}

	public final String displayImage(String imageUrl, ImageView imageView) {

		displayType = 0;
		// Recorded before the lookup, so the task started below is not stale when it finishes.
		viewUrls.put(imageView, imageUrl);
		Bitmap bitmap = null;
		try {
			bitmap = memoryCache.getBitmap(imageUrl);
			if (bitmap != null) {
				// handle set image views
				if (displayType == 0) {
					imageView.setImageBitmap(bitmap);
				} else if (displayType == 1) {
					imageView.setImageBitmap(BitmapUtils.roundCorners(bitmap));
				} else if (displayType == 2) {
					imageView.setImageBitmap(BitmapUtils.addWhiteBorder(bitmap));
				} else if (displayType == 3) {
					imageView
							.setImageBitmap(BitmapUtils.addDefaultBorder(bitmap));
				} else if (displayType == 4) {
					imageView
							.setImageBitmap(BitmapUtils.addPaddedBorder(bitmap));
				} else if (displayType == 5) {
					imageView.setImageDrawable(new BitmapDrawable(bitmap));
				} else {
					imageView
							.setImageDrawable(BitmapUtils.toGrayscale(new BitmapDrawable(bitmap)));
				}
				
			} else {
				try {
					ImageLoadTask task = new ImageLoadTask(imageUrl, imageView);
					task.execute(new String[] { imageUrl });
				} catch (Exception ex) {
					System.out.println("Error : " + ex.toString());
					ex.printStackTrace();
				}
			}
			bitmaps.put(imageUrl, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ok";
	}
	
	/**
	 * Blocks, so it runs inside ImageLoadTask; a null or empty URL returns null without any
	 * lookup. A disk hit is copied into memoryCache, and a download goes into memoryCache and
	 * then, if not recycled, into fileCache.
	 */
	public final Bitmap loadBitmap(String urlString) {
		Bitmap result = null;
		if (urlString != null && !"".equals(urlString) && memoryCache != null) {

				result = memoryCache.getBitmap(urlString);
			
			if (result == null) {
				result = fileCache.loadBitmap(urlString);
				if (result == null) {
					try {
						result = ImageDownloader.downloadBitmap(urlString);
						if (result != null && memoryCache != null) {
							memoryCache.putBitmap(urlString, result);
						if (result == null || result.isRecycled()){
							
						}else{
							fileCache.saveBitmap(result, urlString);
						}}
					

					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Error : " + e.toString());
					}
				} else {
					try {
						memoryCache.putBitmap(urlString, result);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Error : " + e.toString());
					}
				}

			}

		}
		return result;
	}
	
	final boolean isViewStale(ImageViewTag data) {
		String currentUrl = viewUrls.get(data.view);
		// Stale when the view has no recorded URL or a different one, as when a reused list row
		// was given another image.
		if (currentUrl == null || !currentUrl.equals(data.url))
			return true;
		return false;
	}

	/*
	 * AsyncTask to load data in background
	 */
	final class ImageLoadTask extends AsyncTask {

		ImageView imageView = null;
		Bitmap bitmap = null;
		ImageViewTag tag;

		public ImageLoadTask(String imageUrl, ImageView imageView) {
			this.imageView = imageView;
			this.tag = new ImageViewTag(imageUrl, imageView);
		}

		/**
		 * displayImage passes a String[] as the varargs array itself, so the cast succeeds; the
		 * count is 1 when a bitmap loaded and 0 otherwise.
		 */
		@Override
		protected final Object doInBackground(Object... urls) {
			int count = 0;
			String[] params = (String[]) urls;
			bitmap = loadBitmap(params[0]);
			if (bitmap != null) {
				count = 1;
				bitmaps.put(params[0], bitmap);
			}

			return count;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Integer) result);
			// A freshly loaded bitmap is set plainly, without the displayType decoration used for
			// memory hits.
			if (tag != null && !isViewStale(tag) && ((Integer) result) == 1
					&& imageView != null) {
				imageView.setImageBitmap(bitmap);
		
			}
		}
	}

	private final class ImageViewTag {
		public String url;
		public ImageView view;

		public ImageViewTag(String imageUrl, ImageView imageView) {
			this.url = imageUrl;
			this.view = imageView;
		}
	}
	/**
	 * Recycles every bitmap this loader handed out and empties memoryCache, so a later
	 * displayImage loads them again. No view may draw them after this.
	 */
	public final void recycleBitmaps(){
		// With bitmaps empty, memoryCache is left untouched.
		if(!bitmaps.isEmpty()){
			for (Bitmap b: bitmaps.values()){
				if(b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
			bitmaps.clear();
			memoryCache.clear();
		}
	}

}
