/*
 * Keeps one process-wide XMPP session and turns each notification IQ it receives into a broadcast
 * inside the app. connect() moves the work to a background thread. There connectAndLogin holds a
 * class-wide lock and either keeps a live, authenticated connection or replaces it with a new one.
 * The parser and listener are registered before login, so a push sent right after login is still
 * caught. The static connection is published only once a login has succeeded.
 */
package com.welmemex.xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmemex.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Connects to the push server (androidpn): the settings come from R.raw.androidpn (apiKey,
 * xmppHost, xmppPort) and are stored in client_preferences; registers an account the first time,
 * then logs in with the stored account; received notification IQs are parsed by NotificationParser
 * and broadcast to NotificationReceiver as org.androidpn.client.SHOW_NOTIFICATION.
 */
public final class XmppConnector {

	private static final String TAG = TagHelper.tagFor(XmppConnector.class);

	public static final String SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";

	private static final String RESOURCE = "AndroidpnClient";

	/** 推送服务器的地址和端口，为 null / 0 时用 R.raw.androidpn 里的；运行时可改指别处 */
	public static String xmppHost;
	public static int xmppPort;

	/** 唯一的连接，登录后一直保持 */
	private static XMPPConnection connection;

	/**
	 * Held as the application context because the packet listener keeps it for as long as the
	 * connection lives.
	 */
	private final Context context;
	private final SharedPreferences sharedPrefs;

	public XmppConnector(Context context) {
		this.context = context.getApplicationContext();
		sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		Properties props = new Properties();
		// If the resource is missing or unreadable, props stays empty and the defaults below
		// apply: an empty API key and host, and port 5222.
		try {
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			props.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println(TAG + " androidpn.properties error: " + e);
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("API_KEY", props.getProperty("apiKey", ""));
		// A static host or port set before construction wins over the file; a port of 0 counts as
		// unset.
		editor.putString("XMPP_HOST", xmppHost != null ? xmppHost : props.getProperty("xmppHost", ""));
		editor.putInt("XMPP_PORT", xmppPort != 0 ? xmppPort : Integer.parseInt(props.getProperty("xmppPort", "5222")));
		// Tested on the caller's context, not the stored application context, so a callback is
		// recorded only when an Activity constructs this.
		if (context instanceof Activity) {
			// 通知详情页的回调界面
			editor.putString("CALLBACK_ACTIVITY_PACKAGE_NAME", context.getPackageName());
			editor.putString("CALLBACK_ACTIVITY_CLASS_NAME", context.getClass().getName());
		}
		// commit writes synchronously, so connectAndLogin, which reads these keys, sees them.
		editor.commit();
	}

	/**
	 * 在后台连接并登录；已登录时不再重复连接。
	 */
	public void connect() {
		// Android forbids network work on the main thread. Each call starts its own thread, and
		// the class lock in connectAndLogin serialises them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectAndLogin();
				} catch (Exception e) {
					System.out.println(TAG + " connect error: " + e);
				}
			}
		}).start();
	}

	private void connectAndLogin() throws XMPPException {
		// The lock is the class itself because connection is static and shared by every instance.
		synchronized (XmppConnector.class) {
			if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
				return;
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			ConnectionConfiguration config = new ConnectionConfiguration(
					sharedPrefs.getString("XMPP_HOST", ""), sharedPrefs.getInt("XMPP_PORT", 5222));
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(false);
			config.setCompressionEnabled(false);
			config.setRosterLoadedAtLogin(false);
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();

			try {
				ProviderManager.getInstance().addIQProvider("notification",
						"androidpn:iq:notification", new NotificationParser());
				conn.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						// The PacketTypeFilter passed below lets only NotificationIQ packets reach
						// here, so the cast holds.
						NotificationIQ notification = (NotificationIQ) packet;
						Intent intent = new Intent(SHOW_NOTIFICATION);
						// setPackage limits the broadcast to receivers inside this app.
						intent.setPackage(context.getPackageName());
						intent.putExtra("NOTIFICATION_ID", notification.getNotificationId());
						intent.putExtra("NOTIFICATION_API_KEY", notification.getApiKey());
						intent.putExtra("NOTIFICATION_TITLE", notification.getTitle());
						intent.putExtra("NOTIFICATION_MESSAGE", notification.getMessage());
						intent.putExtra("NOTIFICATION_URI", notification.getUri());
						intent.putExtra("NOTIFICATION_MID", notification.getMid());
						context.sendBroadcast(intent);
					}
				}, new PacketTypeFilter(NotificationIQ.class));

				String username = sharedPrefs.getString("XMPP_USERNAME", "");
				String password = sharedPrefs.getString("XMPP_PASSWORD", "");
				boolean loggedIn = false;
				if (!username.equals("")) {
					try {
						conn.login(username, password, RESOURCE);
						loggedIn = true;
					} catch (XMPPException e) {
						// 服务器已不认这个帐号，重新注册
					}
				}
				if (!loggedIn) {
					// The username is the first 12 of a UUID's 32 hex digits; the password is all
					// 32 digits of another UUID.
					username = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
					password = UUID.randomUUID().toString().replace("-", "");
					conn.getAccountManager().createAccount(username, password, new HashMap<String, String>());
					conn.login(username, password, RESOURCE);
					// Credentials are saved only after the new account has logged in, so a failed
					// registration leaves the stored pair untouched.
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("XMPP_USERNAME", username);
					editor.putString("XMPP_PASSWORD", password);
					editor.commit();
				}
				// Assigned last, so the check at the top only ever sees connections that got
				// through login.
				connection = conn;
			} catch (XMPPException e) {
				// On any failure the half-open connection is closed and the static field stays
				// null, so the next connect() starts over.
				conn.disconnect();
				throw e;
			}
		}
	}
}
