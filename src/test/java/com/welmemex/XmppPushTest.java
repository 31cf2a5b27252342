/*
 * Tests XMPP push against a local PushServer, and tests the notification IQ parser. Class setup
 * starts the push server on a free port and points XmppConnector's static host and port at it.
 * Teardown clears them, so other test classes do not try to connect. The first test logs out
 * through the settings screen, waits for one online client, pushes a message and follows the
 * notification into its details screen. The second test passes hand-built IQ XML through parse()
 * and checks the fields it reads, plus the acknowledgement the StandIn server records under the
 * token in preferences.
 */
package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmemex.xmpp.NotificationDetailsActivity;
import com.welmemex.xmpp.NotificationIQ;
import com.welmemex.xmpp.NotificationParser;
import com.welmemex.xmpp.XmppConnector;

import java.io.StringReader;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import standin.PushServer;
import standin.StandInServer;

/** XMPP push: connected after logout, a notification in the status bar, its details; the IQ parser. */
@RunWith(RobolectricTestRunner.class)
public class XmppPushTest {
	private static PushServer push;

	@BeforeClass
	public static void startPush() throws Exception {
		// start(0) lets the system choose the port, which is read back through push.port().
		push = new PushServer("1234567890").start(0);
		XmppConnector.xmppHost = "127.0.0.1";
		XmppConnector.xmppPort = push.port();
	}

	@AfterClass
	public static void stopPush() throws Exception {
		XmppConnector.xmppHost = null;
		XmppConnector.xmppPort = 0;
		push.stop();
	}

	private static NotificationIQ parse(String message) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing is on because the notification element declares its own namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<notification xmlns=\"androidpn:iq:notification\"><id>7</id><apiKey>k</apiKey>"
				+ "<title>t</title><message>" + StandInServer.xml(message) + "</message><uri>u</uri></notification>"));
		// One next() moves from the start of the document to the notification start tag, which is
		// where parseIQ begins reading.
		parser.next();
		return (NotificationIQ) new NotificationParser().parseIQ(parser);
	}

	@Test
	public void afterLogoutANotificationShowsInTheStatusBarAndOpensItsDetails() throws Exception {
		// Reuses SettingsTest's setUp to prepare the app. The type is then set to 3, the value the
		// other tests give a signed-in user, so the logout has a user to sign out.
		new SettingsTest().setUp();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "3").commit();
		SettingsTest.openSettings().findViewById(R.id.f_st_loginout_lay).performClick();
		// After logout the push connection must be up, with exactly one client seen by the server
		// within 10 s.
		assertTrue(StandIn.runUntil(() -> push.online() == 1, 10000));

		// The test expects send to return 1 for the one connected client. The notification then
		// reaches the status bar asynchronously, so the test waits up to 10 s for it.
		assertEquals(1, push.send("新品上市", "春装到店", ""));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(StandIn.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000));
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新品上市", shadowOf(shown).getContentTitle());
		assertEquals("春装到店", shadowOf(shown).getContentText());
		// The content intent starts the details screen from the application, so the intent is read
		// from the application's shadow, not from an activity.
		shown.contentIntent.send();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(NotificationDetailsActivity.class, details).setup().get();
		// The details layout has no view ids to look up. The title and message are the first two
		// children of the content root's first child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("新品上市", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("春装到店", ((TextView) layout.getChildAt(1)).getText().toString());
	}

	/** A plain message stays as it is; a yms payload gives its content, function and id, and is acknowledged. */
	@Test
	public void parserKeepsAPlainMessageAndSplitsAYmsPayloadAndAcknowledgesIt() throws Exception {
		StandInServer server = StandIn.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token_new", "push-token").commit();

		NotificationIQ plain = parse("春装到店");
		assertEquals("7", plain.getNotificationId());
		assertEquals("春装到店", plain.getMessage());
		// The XML has a uri element, but a plain message gets a null uri. Only a yms payload sets
		// it, from its FUN value.
		assertNull(plain.getUri());

		NotificationIQ magazine = parse("<yms><ret>1</ret><msgId>m42</msgId><msg><Id>3</Id><FUN>magazine</FUN>"
				+ "<con>新一期杂志</con></msg></yms>");
		assertEquals("新一期杂志", magazine.getMessage());
		assertEquals("magazine", magazine.getUri());
		assertEquals("3", magazine.getMid());
		// The list is fetched once and then polled, which relies on it reflecting acknowledgements
		// as they arrive. The yms msgId m42 must appear within 10 s.
		List<String> acks = server.stateList("push-token", "pushBacks");
		assertTrue(StandIn.runUntil(() -> acks.contains("m42"), 10000));
	}
}
