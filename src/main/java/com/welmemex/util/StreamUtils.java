/*
 * Converts between InputStream and String with the platform default charset in both directions;
 * reading copies byte by byte into an in-memory buffer.
 */
package com.welmemex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
	/**
	 * 从InputStream中读取内容为String
	 * 
	 * @param src
	 * @return
	 */
	public static String readStreamToString(InputStream src) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len;
		try {
			// Reads one byte per call until -1; an IOException stops reading, and whatever was
			// read up to that point is still returned.
			while ((len = src.read()) != -1) {
				out.write(len);
			}
		} catch (IOException e) {
			// Nothing to do here
		}
		return out.toString();
	}
	
	/**
	 * 把字符串转为输入流
	 * 	
	 * @param str
	 * @return
	 */
	public static InputStream stringToInputStream(String str) {
		return new ByteArrayInputStream(str.getBytes());
	}
}
