/*
 * Fetches images by URL on background threads and passes each one to a listener on the calling
 * thread, caching results as soft references keyed by URL. loadDrawable returns a live cached
 * drawable at once; otherwise it returns null and later delivers the downloadDrawable result,
 * which may be null, through a Handler.
 */
package com.welmemex.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class DrawableLoader {
	private HashMap<String, SoftReference<Drawable>> cache = null;
	Drawable cachedDrawable = null;
	public interface ImageLoadedListener {
		void onImageLoaded(Drawable drawable, ImageView view);
	}

	public DrawableLoader() {
		if (cache != null)
			cache.clear();
		cache = new HashMap<String, SoftReference<Drawable>>();
	}

	@SuppressLint("HandlerLeak")
	public final Drawable loadDrawable(final String url, final ImageView imageView,
			final ImageLoadedListener listener) {
		// A hit removes its entry, so a second call for the same URL downloads again; an entry
		// whose drawable was already collected also falls through to a download.
		if (cache.containsKey(url)) {
			SoftReference<Drawable> reference = cache.get(url);
			cachedDrawable = reference.get();
			if (cachedDrawable != null) {
				cache.remove(url);
				reference.clear();
				System.gc();
				return cachedDrawable;
			}
		}

		// A Handler made with no Looper binds to the calling thread's Looper, so loadDrawable must
		// be called on a thread that has one, such as the main thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				listener.onImageLoaded((Drawable) message.obj, imageView);
			}
		};
		new Thread() {

			@Override
			public void run() {
				// The result may be null. It is still cached and passed to the listener. It is
				// kept in this thread's own variable, as another load may run at the same time.
				Drawable drawable = downloadDrawable(url);
				cache.put(url, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;

	}

	public final Drawable downloadDrawable(String url) {
		Drawable drawable = null;
		InputStream inputStream = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestMethod("GET");
			// Waits at most 5 seconds to connect; any status other than 200, or an IOException,
			// leaves the stream null, the decode yields no bitmap and the method returns null.
			connection.setConnectTimeout(5 * 1000);
			if (connection.getResponseCode() == 200) {
				// success
				inputStream = connection.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes a pixel and no alpha, so a 100 by 100 image takes 20,000 bytes
		// instead of 40,000.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		if (bitmap != null)
			drawable = new BitmapDrawable(bitmap);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
}
