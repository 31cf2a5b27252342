/*
 * Polls the shared download state once a second through a Handler on the main thread and redraws a
 * progress notification on each tick. It stops when the download ends, when it reaches 100
 * percent, or when the download never starts within the wait limit.
 */
package com.welmemex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welmemex.R;
import com.welmemex.YiMShowApplication;
import com.welmemex.util.AppUpdater;

/**
 * Downloads a new version in the background: the download still runs in AppUpdater's thread; this
 * shows its progress in the notification bar (AppUpdater.downloadPercent), and when the download
 * ends it removes the notification and exits.
 */
public class VersionService extends Service {

	private static final int NOTIFICATION_ID = 1;
	/** 等下载开始最多检查的次数（每秒一次） */
	private static final int MAX_WAIT = 30;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private Handler handler = new Handler();
	/** 下载已经开始 */
	private boolean started = false;
	private int waitCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later require a channel for notifications; low importance keeps the
			// repeated progress updates silent.
			notificationManager.createNotificationChannel(new NotificationChannel("version", "新版本下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "version");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icon_new).setTicker("正在下载新版本").setOngoing(true);
		// Removing the callback first keeps a repeated start command from running two polling
		// loops at once.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		return START_NOT_STICKY;
	}

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// 下载中YiMShowApplication.isDownloading()为true，结束（完成或失败）后为false
			if (YiMShowApplication.isDownloading()) {
				started = true;
			} else if (started || AppUpdater.downloadPercent >= 100 || ++waitCount > MAX_WAIT) {
				stopSelf();
				return;
			}
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_version);
			views.setTextViewText(R.id.n_title, getString(R.string.app_name) + "新版本下载");
			views.setTextViewText(R.id.n_text, "下载进度：" + AppUpdater.downloadPercent + "% ");
			views.setProgressBar(R.id.n_progress, 100, AppUpdater.downloadPercent, false);
			builder.setContent(views);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
			// Reschedules itself; only the stop branch above or onDestroy ends the loop.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(progressTask);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
