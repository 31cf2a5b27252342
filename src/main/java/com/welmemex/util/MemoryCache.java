/*
 * Caches bitmaps by URL in two levels: an access-ordered map in each instance that holds up to 30
 * bitmaps, and a soft-reference map shared by all instances that receives what the first level
 * evicts. getBitmap checks the first level, then the soft map, and moves a soft hit back up.
 * putBitmap adds to the first level only. Every access to the first level is synchronized on it.
 */
package com.welmemex.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCache {
	/**
	 * Static, so evicted bitmaps stay findable after an instance is replaced; the garbage
	 * collector may clear any of them under memory pressure.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);
	/**
	 * The true argument orders entries by access, so the eldest entry is the one least recently
	 * read or written.
	 */
	private HashMap<String, Bitmap> lruCache = new LinkedHashMap<String, Bitmap>(15, 0.75f, true) {
		@Override
		protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			boolean flag = false;
			// Example: the 31st put makes the size 31, so the eldest entry moves to softCache, and
			// returning true removes it from this map.
			if (size() > 30) {
				try {
					softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					flag = true;
				} catch (Exception ignored) {
					return flag;
				}
			}
			return flag;
		}
	};

	public final Bitmap getBitmap(String url) {
		// Reads need the lock too, because get on an access-ordered map reorders it.
		synchronized (lruCache) {
			Bitmap bitmap = lruCache.get(url);
			if (bitmap != null) {
				try {
					// Removing and then putting moves the entry to the most recent end.
					lruCache.remove(url);
					lruCache.put(url, bitmap);
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A soft hit moves back into the LRU, and a cleared reference or a bitmap that a
			// loader has since recycled is removed.
			SoftReference<Bitmap> softRef = softCache.get(url);
			if (softRef != null) {
				bitmap = softRef.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						lruCache.put(url, bitmap);
						softCache.remove(url);
						return bitmap;
					} catch (Exception ignore) {
					}
				} else {
					try {
						softCache.remove(url);
					} catch (Exception ignore) {
					}
				}
			}
			return null;
		}
	}

	public final void putBitmap(String url, Bitmap bitmap) {
		// A null bitmap is ignored, so nothing stores null.
		if (bitmap == null) {
			return;
		}
		synchronized (lruCache) {
			try {
				lruCache.put(url, bitmap);
			} catch (Exception ignore) {
			}
		}
	}

	public final void clear() {
		synchronized (lruCache) {
			if (!lruCache.isEmpty()) {
				// Bitmaps are recycled, not just dropped, so a caller still holding one from
				// getBitmap must not draw it afterward; softCache is left as it is.
				for (Map.Entry<String, Bitmap> bitmapEntry : lruCache.entrySet()) {
					Bitmap bitmap = bitmapEntry.getValue();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				lruCache.clear();
			}
		}
	}
}
