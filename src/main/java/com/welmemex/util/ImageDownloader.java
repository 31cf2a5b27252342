/*
 * Fetches one image synchronously with HttpURLConnection, so it blocks the calling thread. It uses
 * a 5 second connect limit and a 10 second read limit, decodes only a 200 response, and releases
 * the stream and connection on every path.
 */
package com.welmemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from the network and decodes it; returns null on a bad address, a network
 * error, a non-200 response, or when it cannot be decoded.
 */
public final class ImageDownloader {

	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(10 * 1000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and that null passes
				// straight to the caller.
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
