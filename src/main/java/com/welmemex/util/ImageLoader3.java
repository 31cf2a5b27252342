/*
 * Loads images for ImageViews from a memory cache, a disk cache or the network, and draws them in
 * a style chosen by an int mode. display draws a memory hit at once. On a miss it queues a
 * LoadTask on a two-thread pool, which calls loadBitmap and posts a UiUpdater to the view's
 * Activity UI thread. displayedUrls holds the latest URL requested for each view. isStale checks
 * it before loading, after loading and before drawing, so a view that has been reused for another
 * URL never gets the older image.
 */
package com.welmemex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welmemex.YiMShowApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// ^-^ 管理者内存和硬盘缓存 建立下载队列 (线程池) 建立显示队列 (View -> URL mapping)
public final class ImageLoader3 {
	private MemoryCache memoryCache;
	private DiskCache diskCache;

	/**
	 * Weak keys let a view be garbage-collected without anyone removing its entry. The map is
	 * synchronized because display writes it on the caller's thread while pool threads read it.
	 */
	private Map<ImageView, String> displayedUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	Context context;
	ExecutorService executor;
	int requestCount = 0;
	/**
	 * Overwritten on each display call; queued work uses the mode stored in its own request.
	 */
	int displayMode = 0;
	private static ImageLoader3 instance;
	/**
	 * Maps each URL to the bitmap display found in memory, or to null on a miss; recycle walks it.
	 */
	HashMap<String, Bitmap> bitmapCache;

	/**
	 * Not synchronized, so two threads calling for the first time can each build a loader.
	 */
	public static ImageLoader3 getInstance() {
		if (instance == null) {
			instance = new ImageLoader3(YiMShowApplication.getAppContext());
		}
		return instance;
	}

	public ImageLoader3(Context context) {

		this.context = context;
		// At most two images load at once; further tasks wait in the pool's queue.
		executor = Executors.newFixedThreadPool(2);
		memoryCache = new MemoryCache();
		diskCache = new DiskCache();
		bitmapCache = new HashMap<String, Bitmap>();
	}

	// 外部接口调用
	public final String display(String url, ImageView view, int mode) {
		displayMode = mode;
		// Recorded before any loading starts, so a task queued earlier for this view sees the new
		// URL and drops its result.
		displayedUrls.put(view, url);
		Bitmap bitmap = null;
		try {
			bitmap = memoryCache.getBitmap(url);
			if (bitmap != null) {
				// Modes 0 and 6 set the background, -1 and 5 set the image, 1 to 4 add rounded
				// corners or borders, and any other value draws in grayscale.
				if (displayMode == 0) {
					BitmapDrawable background = new BitmapDrawable(bitmap);
					view.setBackgroundDrawable(background);
				} else if (displayMode == -1) {
					view.setImageBitmap(bitmap);
				} else if (displayMode == 1) {
					view.setImageBitmap(BitmapUtils.roundCorners(bitmap));
				} else if (displayMode == 2) {
					view.setImageBitmap(BitmapUtils.addWhiteBorder(bitmap));
				} else if (displayMode == 3) {
					view.setImageBitmap(BitmapUtils.addDefaultBorder(bitmap));
				} else if (displayMode == 4) {
					view.setImageBitmap(BitmapUtils.addPaddedBorder(bitmap));
				} else if (displayMode == 5) {
					view.setImageDrawable(new BitmapDrawable(bitmap));
				} else if (displayMode == 6) {
					BitmapDrawable background = new BitmapDrawable(bitmap);
					view.setBackgroundDrawable(background);
				} else {
					view.setImageDrawable(BitmapUtils.toGrayscale(new BitmapDrawable(bitmap)));
				}
			} else {
				try {
					DisplayRequest dr = new DisplayRequest(url, view, mode);
					// Only memory was checked here; the pool thread's loadBitmap tries the disk
					// and then the network.
					executor.submit(new LoadTask(dr, mode));
				} catch (Exception e) {
					System.out.println("Error : " + e.toString());
				}
			}
			// On a miss null is stored, and recycle skips null values.
			bitmapCache.put(url, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "ok";
	}

	// 在线程内调用
	public final Bitmap loadBitmap(String url) {
		// Looks in memory, then on disk, then downloads. A disk hit is copied into memory and a
		// download is saved to both, so the next call for the URL hits memory. Returns null when
		// every source misses or the download fails.
		Bitmap bitmap = memoryCache.getBitmap(url);
		if (bitmap == null) {
			bitmap = diskCache.loadBitmap(url);
			if (bitmap == null) {
				try {
					bitmap = ImageDownloader.downloadBitmap(url);
					if (bitmap != null) {
						memoryCache.putBitmap(url, bitmap);
						diskCache.saveBitmap(bitmap, url);
					}
				} catch (Exception e) {
					System.out.println("Error : " + e.toString());
				}
			} else {
				try {
					memoryCache.putBitmap(url, bitmap);
				} catch (Exception e) {
					System.out.println("Error : " + e.toString());
				}
			}
		}
		return bitmap;
	}

	/**
	 * Pairs a view with the URL and mode requested for it; isStale compares its url with the
	 * view's latest entry.
	 */
	private final class DisplayRequest {
		public String url;
		public ImageView view;
		int mode;

		public DisplayRequest(String url, ImageView view, int mode) {
			this.url = url;
			this.view = view;
			this.mode = mode;
		}
	}

	/**
	 * Runs on a pool thread. The stale checks on both sides of loadBitmap skip the load for a view
	 * that has moved on and skip posting a result nothing will show.
	 */
	final class LoadTask implements Runnable {
		DisplayRequest request;
		int mode;

		LoadTask(DisplayRequest _request, int mode) {
			this.request = _request;
			this.mode = mode;
		}

		@Override
		public final void run() {
			// 执行下载操作
			if (isStale(request)) {
				return;
			}

			Bitmap bitmap = loadBitmap(request.url);

			if (isStale(request)) {
				return;
			}

			// 执行显示操作
			UiUpdater updater = new UiUpdater(bitmap, request, mode);
			// The view must have been created from an Activity, because its context is cast to one
			// to reach the UI thread.
			Activity activity = (Activity) request.view.getContext();
			activity.runOnUiThread(updater);
		}
	}

	/**
	 * Draws on the UI thread using the same mode rules as display; a null bitmap leaves the view
	 * unchanged.
	 */
	final class UiUpdater implements Runnable {
		Bitmap bitmap;
		DisplayRequest request;
		int mode;

		public UiUpdater(Bitmap _bitmap, DisplayRequest _request, int mode) {
			this.bitmap = _bitmap;
			this.request = _request;
			this.mode = mode;
		}

		@Override
		public final void run() {
			// Checked again because display may have rebound the view while this runnable waited
			// in the UI queue.
			if (isStale(request)) {
				return;
			}

			if (bitmap != null) {
				if (mode == 0) {
					BitmapDrawable background = new BitmapDrawable(bitmap);
					request.view.setBackgroundDrawable(background);
				} else if (mode == -1) {
					request.view.setImageBitmap(bitmap);
				} else if (mode == 1) {
					request.view.setImageBitmap(BitmapUtils.roundCorners(bitmap));
				} else if (mode == 2) {
					request.view.setImageBitmap(BitmapUtils.addWhiteBorder(bitmap));
				} else if (mode == 3) {
					request.view.setImageBitmap(BitmapUtils.addDefaultBorder(bitmap));
				} else if (mode == 4) {
					request.view.setImageBitmap(BitmapUtils.addPaddedBorder(bitmap));
				} else {
					if (5 == mode) {
						request.view.setImageDrawable(new BitmapDrawable(bitmap));
					} else if (mode == 6) {
						BitmapDrawable background = new BitmapDrawable(bitmap);
						request.view.setBackgroundDrawable(background);
					} else {
						BitmapDrawable background = new BitmapDrawable(bitmap);
						request.view.setImageDrawable(BitmapUtils.toGrayscale(background));
					}
				}
			}
		}
	}

	/**
	 * A request is stale when the view has no entry or its latest URL differs. Example: a list row
	 * is shown for A and then reused for B, so the task for A finds B and stops.
	 */
	final boolean isStale(DisplayRequest request) {
		String requestUrl = displayedUrls.get(request.view);
		return (requestUrl == null || !(requestUrl.equals(request.url)));
	}

	/**
	 * Does nothing when display() recorded nothing. Otherwise memoryCache starts empty, so display()
	 * through this instance afterwards loads the images again.
	 */
	public final void recycle() {

		if (!bitmapCache.isEmpty()) {
			for (Bitmap bitmap : bitmapCache.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			memoryCache.clear();
			// softCache is static, so its entries outlive this replacement; getBitmap removes any
			// of them that were recycled above.
			memoryCache = new MemoryCache();
			bitmapCache.clear();
		}
	}
}
