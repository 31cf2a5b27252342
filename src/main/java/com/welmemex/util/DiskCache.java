/*
 * Keeps downloaded bitmaps as PNG files in a PicCache folder on external storage, one file per
 * URL, named from the URL's hash code plus a "Y" suffix. loadBitmap reads a file back and
 * refreshes its modification time. saveBitmap writes a file only while at least 10 MB of external
 * storage is free. trimDir removes old files and thins the folder; it runs once when the object is
 * built and again on each trimCache call. Because trimDir judges age by modification time, reading
 * a file keeps it from looking old.
 */
package com.welmemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class DiskCache {
	File cacheDir;
	/**
	 * Bytes per megabyte; getAvailableUnits divides by it, and trimDir compares the folder size
	 * against ten of it.
	 */
	private int megabyte = 1024 * 1024; // 1M

	public DiskCache() {
		cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PicCache/");
		// mkdir creates only the PicCache level and does nothing when the folder already exists.
		cacheDir.mkdir();
		trimDir(getCacheDirPath());
	}

	public final Bitmap loadBitmap(String url) {
		String path = new File(cacheDir, toFileName(url)).getPath();
		String filename = toFileName(url);
		File f = new File(cacheDir, filename);
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				File filei = new File(path);
				// Touching the file on each hit resets its age for trimDir's three-day rule and
				// moves it later in the oldest-first sort.
				filei.setLastModified(System.currentTimeMillis());
				return bitmap;
			} else {
				// A file that no longer decodes is removed, so the next call misses and the caller
				// can fetch the image again.
				f.delete();
			}
		}
		return null;
	}

	public final void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Free space is counted in whole megabytes, so 10.9 MB free counts as 10 and still allows
		// a write.
		if (10 <= getAvailableUnits()) {
			String filename = toFileName(url);
			File f = new File(cacheDir, filename);
			try {
				f.createNewFile();
				OutputStream fos = new FileOutputStream(f);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean trimDir(String cachePath) {
		boolean isGood = false;

		File dir = new File(cachePath);
		File[] files = dir.listFiles();

		if (files == null) {
			// A missing or unreadable folder lists as null and is treated as nothing to trim.
			return true;
		}
		String state = Environment.getExternalStorageState();
		String mediastate = Environment.MEDIA_MOUNTED;
		if (state.equals(mediastate)) {

			int dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				// Only names containing "Y", as toFileName builds them, are sized or deleted here
				// and below.
				if (files[i].getName().contains("Y")) {
					dirSize += files[i].length();
					String delfilename = files[i].getName();
					File filedelete = new File(cachePath, delfilename);
					long now = System.currentTimeMillis();
					long lastModified = filedelete.lastModified();
					// 1000*60*60*24*3 is 259,200,000 ms, three days, which fits in an int.
					if (now - lastModified > 1000 * 60 * 60 * 24 * 3) {
						filedelete.delete();
					}
				}
			}

			// Limit the dir. Delete the oldest 40% of files.

			if (dirSize > megabyte * 10 || 10 > getAvailableUnits()) {
				// One is added and the result rounds down: 10 files give 5, and 7 files give 3
				// (0.4*7+1 = 3.8).
				int numDel = (int) (0.4 * files.length + 1);
				// Sorted oldest first by modification time, so the loop below reaches the least
				// recently touched files first.
				Arrays.sort(files, new ModifiedTimeComparator());
				for (int i = 0; i < numDel && i < files.length; i++) {
					if (files[i].getName().contains("Y")) {
						files[i].delete();
					}
				}
			}

			// Re-check the size of available space.
			if (getAvailableUnits() > 10) {
				// True only when more than 10 MB stay free after trimming; an unmounted card
				// leaves it false.
				isGood = true;
			}

		}
		return isGood;
	}

	private final class ModifiedTimeComparator implements Comparator {
		@Override
		public final int compare(Object a, Object b) {
			// Orders files by modification time, ascending.
			if (((File) a).lastModified() > ((File) b).lastModified()) {
				return 1;
			} else if (((File) a).lastModified() == ((File) b).lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	private int getAvailableUnits() {
		File dir = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(dir.getPath());

		long block_size = stat.getBlockSize();
		long block_count = stat.getAvailableBlocks();

		// Example: 5,000 free blocks of 4,096 bytes make 20,480,000 bytes, which divides down to
		// 19.
		return (int) ((block_count * block_size) / megabyte);
	}

	private static String toFileName(String url) {
		// URLs with equal hash codes map to one file name; a negative hash gives a name such as
		// "-42Y".
		return String.valueOf(url.hashCode()) + "Y";
	}

	private static String getCacheDirPath() {
		String cacheDirPath = "";
		File cacheDir;
		String state = Environment.getExternalStorageState();
		String mediastate = Environment.MEDIA_MOUNTED;
		if (state.equals(mediastate)) {
			cacheDir = Environment.getExternalStorageDirectory();

			if (cacheDir != null)
				cacheDirPath = cacheDir.toString();
		}
		// When storage is not mounted the result is the bare "/PicCache".
		cacheDirPath += "/PicCache";
		return cacheDirPath;
	}

	public final boolean trimCache() {
		return trimDir(getCacheDirPath());
	}
}
