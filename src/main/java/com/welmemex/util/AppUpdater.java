/*
 * Offers an app update, downloads the new APK to external storage and opens the system installer
 * when the download finishes. showUpdateDialog leads to showDownloadProgress, which shows a
 * progress dialog and starts a worker thread that runs downloadApk on the shared static URL. The
 * worker reports back through sendHandlerMessage to progressHandler, which runs on the thread that
 * built this object. On that handler, what 1 updates the bar and text, 2 starts the install and -1
 * marks failure.
 */
package com.welmemex.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.app.VersionService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AppUpdater {
	/**
	 * Static, so constructing any AppUpdater replaces the URL that every instance downloads from.
	 */
	private static String downloadUrl = "";

	Context context;
	public int versionCode = 0;
	public String currentVersion = "2.00.001";
	public int updateStatus = 0;
	public String updateNote = "";

	private ProgressBar progressBar;

	private TextView progressText;

	/**
	 * Last percentage reported by progressHandler, shared by all instances and readable from other
	 * classes.
	 */
	public static int downloadPercent = 0;

	public AppUpdater(Context context, String downloadUrl) {
		this.context = context;
		AppUpdater.downloadUrl = downloadUrl;
	}

	public void showUpdateDialog() {
		// Confirming calls showDownloadProgress, which begins the download at once; the negative
		// button only cancels the dialog.
		AlertDialog.Builder updateDlg = new AlertDialog.Builder(context).setTitle("程序更新").setIcon(R.drawable.icon_new)
				.setMessage("有最新的安装程序，您需要现在更新吗？").setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						showDownloadProgress();
					}
				}).setNegativeButton("以后在说", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		updateDlg.show();
	}

	/**
	 * 显示下载进度条
	 */
	public void showDownloadProgress() {
		LayoutInflater inflater = LayoutInflater.from(context);
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.layout_loadapk, null);

		// The views are kept in fields because progressHandler writes to them, so this method must
		// run before any progress message arrives.
		progressBar = (ProgressBar) linearLayout.findViewById(R.id.down_pb);
		progressText = (TextView) linearLayout.findViewById(R.id.tv);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(linearLayout);
		builder.setTitle("版本更新进度提示");
		// Choosing background download starts VersionService and only dismisses the dialog; the
		// worker thread started below keeps downloading and still triggers the install.
		builder.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, VersionService.class);
				context.startService(intent);
				dialog.dismiss();

			}
		});
		// 显示
		builder.show();

		// The network call runs off the calling thread, and its outcome comes back only as handler
		// messages, never as a return value.
		new Thread() {
			public void run() {
				try {
					// 下载apk
					downloadApk(downloadUrl);
				} catch (Exception e) {
					// 下载出现异常
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 下载文件
	 */
	public void downloadApk(String urlStr) {
		InputStream is = null;
		FileOutputStream os = null;
		HttpClient client = new DefaultHttpClient();

		HttpGet request = new HttpGet(urlStr);
		HttpResponse response;
		try {
			response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// 获取文件大小
			float length = entity.getContentLength();
			// 得到下载内容的流
			is = entity.getContent();

			if (is != null) {
				// The target is always YImeishow/YiMshow.apk under external storage, the same path
				// progressHandler opens for installation; mkdir creates only this one directory
				// level.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "YImeishow/");
				file.mkdir();
				File apkFile = new File(file, "YiMshow.apk");

				os = new FileOutputStream(apkFile);
				// 每次读取的文件流量
				byte buf[] = new byte[1024];
				float downloaded = 0;
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					os.write(buf, 0, numread);
					downloaded += numread;
					// Progress is bytes so far times 100 over the reported length, e.g. 512 of
					// 2048 bytes gives 25, and a message is sent for every buffer of up to 1024
					// bytes.
					sendHandlerMessage(1, (int) ((downloaded * 100) / length));

				} while (true);

			}
			sendHandlerMessage(2, 0);
			os.flush();
			if (os != null) {
				os.close();
			}
		} catch (Exception e1) {
			// Any exception in the request, read, write or flush ends here and reports what -1,
			// which only clears the downloading flag.
			sendHandlerMessage(-1, 0);
		} finally {
			// Streams are closed again here so that a failure partway through the copy still
			// releases them; exceptions from closing are swallowed.
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
			}
		}
	}
	
	/**
	 * 发送Handler消息更新
	 * 
	 * @param fromWhereMessage
	 * @param percent
	 */
	private void sendHandlerMessage(int fromWhereMessage, int percent) {
		// what carries the state code (1, 2 or -1) and arg1 the percent, which is 0 for everything
		// except progress.
		Message message = new Message();
		message.what = fromWhereMessage;
		message.arg1 = percent;
		progressHandler.sendMessage(message);
	}

	/**
	 * Created with the no-argument constructor while the object is built, so it binds to the
	 * constructing thread's Looper; that thread must have one, and all view updates run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The interrupt check looks at the handler's own thread, not at the download thread.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// 进行中
				case 1:
					// Progress also sets the application-wide downloading flag, which cases 2 and
					// -1 clear again.
					YiMShowApplication.setDownloading(true);
					progressBar.setProgress(msg.arg1);
					downloadPercent = msg.arg1;
					progressText.setText("已为您加载了：" + downloadPercent + "%");
					break;

				case 2:
					// 安装文件
					YiMShowApplication.setDownloading(false);
					// IsFirst is written as false to the application's shared preferences before
					// the installer is launched.
					SharedPreferences.Editor edit = YiMShowApplication.prefs.edit();
					edit.putBoolean("IsFirst", false);
					edit.commit();
					// This path must match the one downloadApk writes to.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ "YImeishow";
					File destDir = new File(path + "/YiMshow.apk");
					Intent i = new Intent();
					// NEW_TASK is needed because context may not be an Activity; ACTION_VIEW with
					// the package-archive MIME type hands the file to the system installer.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(destDir), "application/vnd.android.package-archive");
					context.startActivity(i);
					break;
				// 下载失败
				case -1:
					YiMShowApplication.setDownloading(false);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

}
