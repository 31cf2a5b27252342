/*
 * Posts one status-bar notification per pushed message, with a bundled beep as its sound, and
 * passes the message's id, API key, title, text and URI to the tap intent as extras. On Android O
 * and later the sound must sit on a notification channel, so the channel is registered on every
 * call before the builder is made.
 */
package com.welmemex.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.welmemex.R;

import java.util.Random;

/**
 * Shows a push notification in the status bar; tapping it opens NotificationDetailsActivity.
 */
public class Notifier {

	private static final String CHANNEL_ID = "androidpn";

	/**
	 * Shared by all instances. It supplies both the PendingIntent request codes and the
	 * notification ids, so each push gets its own entry instead of replacing the previous one.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;

	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(String notificationId, String apiKey, String title,
			String message, String uri, String mid) {
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beep);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			// From O on, the platform takes the sound from the channel, and once a channel exists
			// the app cannot change its sound.
			channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context).setSound(sound);
		}

		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		intent.putExtra("NOTIFICATION_API_KEY", apiKey);
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_URI", uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A fresh request code on each call keeps each PendingIntent distinct. With a shared code,
		// FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras with this one's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(R.drawable.icon_new)
				.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		notificationManager.notify(random.nextInt(), builder.build());
	}
}
