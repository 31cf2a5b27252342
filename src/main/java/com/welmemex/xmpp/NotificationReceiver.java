/*
 * Listens for the org.androidpn.client.SHOW_NOTIFICATION broadcast, copies six notification extras
 * from it and passes them, in order, to a new Notifier's showNotification. Other actions are
 * ignored. Any exception thrown while reading the extras or showing the notification is printed
 * rather than rethrown.
 */
package com.welmemex.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives show-notification broadcasts and hands them to the notifier.
 * 
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = TagHelper.tagFor(NotificationReceiver.class);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
		    try {
		        // Any missing extra arrives as null. The mid extra is read here in addition to the
		        // five that NotificationDetailsActivity reads.
		        String notificationId = intent.getStringExtra("NOTIFICATION_ID");
		        String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
		        String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		        String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		        String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
		        String notificationmid = intent.getStringExtra("NOTIFICATION_MID");
		        
		        new Notifier(context).showNotification(notificationId, notificationApiKey,
		                notificationTitle, notificationMessage, notificationUri, notificationmid);
		    } catch (Exception e) {
		        System.out.println("onReceive error:" + e);
		    }
		}
	}

}
