/*
 * Each start command with a new id spawns a thread that streams the file into a temporary file and
 * renames it into place. The result is posted back to the main thread, which updates the shared id
 * lists, shows a toast and broadcasts the outcome. The service stops itself once no download is
 * left running.
 */
package com.welmemex.app;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.welmemex.YiMShowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a recommended app (id, url, name) to YImeishow/apkload/id.apk. The ids being
 * downloaded are kept in YiMShowApplication.downloadingAppIds, the finished ones in activeList; on start,
 * completion and failure it broadcasts APP_LOADING_NOW, APP_LOAD_SUCESESS and APP_LOAD_ERROR
 * respectively, with the id.
 */
public class AppsLoadService extends Service {

	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so the posted result handling also runs there, where the
		// shared lists and toasts are touched.
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		final String id = intent.getStringExtra("id");
		final String url = intent.getStringExtra("url");
		final String name = intent.getStringExtra("name");
		// A missing id, or one already downloading, is ignored, so a second tap does not start a
		// second download of the same file.
		if (id == null || YiMShowApplication.downloadingAppIds.contains(id)) {
			return START_NOT_STICKY;
		}
		YiMShowApplication.downloadingAppIds.add(id);
		sendState("APP_LOADING_NOW", id);

		new Thread() {
			public void run() {
				final boolean done = download(url, new File(getApkPath(id)));
				handler.post(new Runnable() {
					public void run() {
						YiMShowApplication.downloadingAppIds.remove(id);
						if (done) {
							// Checked first, so downloading the same app again does not list it
							// twice.
							if (!YiMShowApplication.activeList.contains(id)) {
								YiMShowApplication.activeList.add(id);
							}
							Toast.makeText(AppsLoadService.this, name + "下载完成", Toast.LENGTH_SHORT).show();
							sendState("APP_LOAD_SUCESESS", id);
						} else {
							Toast.makeText(AppsLoadService.this, name + "下载失败", Toast.LENGTH_SHORT).show();
							sendState("APP_LOAD_ERROR", id);
						}
						// Only the last download to finish stops the service; with two running,
						// the first to end leaves it alive.
						if (YiMShowApplication.downloadingAppIds.isEmpty()) {
							stopSelf();
						}
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 安装包的位置，安装时从这里读
	 */
	private static String getApkPath(String id) {
		// For example, id 42 gives <external storage>/YImeishow/apkload/42.apk, with 42.apk.tmp
		// used while downloading.
		return Environment.getExternalStorageDirectory() + "/YImeishow/apkload/" + id + ".apk";
	}

	private void sendState(String action, String id) {
		Intent intent = new Intent(action);
		intent.putExtra("id", id);
		sendBroadcast(intent);
	}

	/**
	 * 先写到临时文件，下完整了再改名，失败时不留半个安装包
	 */
	static boolean download(String url, File apkFile) {
		File temp = new File(apkFile.getPath() + ".tmp");
		InputStream is = null;
		OutputStream os = null;
		try {
			apkFile.getParentFile().mkdirs();
			// A null or malformed url throws here and is reported as failure by the catch.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails before the temporary file is created.
				return false;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(temp);
			byte buf[] = new byte[4096];
			for (int n; (n = is.read(buf)) != -1;) {
				os.write(buf, 0, n);
			}
			os.close();
			os = null;
			return temp.renameTo(apkFile);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a successful rename the temp path no longer exists, so this only removes what
			// a failed or partial download left behind.
			temp.delete();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
