package com.welmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.welmemex.xmpp.NotificationIQ;
import com.welmemex.xmpp.NotificationParser;
import com.welmemex.xmpp.XmppConnector;

import java.io.StringReader;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import standin.PushServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class XmppPushTest {
	private static PushServer push;

	@BeforeClass
	public static void startPush() throws Exception {
		push = new PushServer("1234567890").start(0);
	}

	@AfterClass
	public static void stopPush() throws Exception {
		push.stop();
	}

	/** A yms payload inside a notification's message, as the push server sends it. */
	private static String yms(String msgId, String articleId, String fun, String con) {
		return "<yms><ret>1</ret><msgId>" + msgId + "</msgId><msg><Id>" + articleId + "</Id><FUN>" + fun
				+ "</FUN><con>" + con + "</con></msg></yms>";
	}

	private static NotificationIQ parse(String message) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<notification xmlns=\"androidpn:iq:notification\"><id>7</id><apiKey>k</apiKey>"
				+ "<title>t</title><message>" + StandInServer.xml(message) + "</message><uri>u</uri></notification>"));
		parser.next();
		return (NotificationIQ) new NotificationParser().parseIQ(parser);
	}

	@Test
	public void connectorRegistersLogsInAndBroadcastsANotification() {
		Application app = RuntimeEnvironment.getApplication();
		XmppConnector.xmppHost = "127.0.0.1";
		XmppConnector.xmppPort = push.port();
		int before = push.online();
		new XmppConnector(app).connect();
		assertTrue(StandIn.runUntil(() -> push.online() > before, 10000));
		assertEquals(1, push.send("新品上市", "春装到店", ""));
		assertTrue(StandIn.runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), 10000));
		Intent shown = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(XmppConnector.SHOW_NOTIFICATION, shown.getAction());
		assertEquals("新品上市", shown.getStringExtra("NOTIFICATION_TITLE"));
		assertEquals("春装到店", shown.getStringExtra("NOTIFICATION_MESSAGE"));
	}

	@Test
	public void parserKeepsAPlainMessageAndSplitsAYmsPayloadAndAcknowledgesIt() throws Exception {
		StandInServer server = StandIn.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("token_new", "push-token").commit();

		NotificationIQ plain = parse("春装到店");
		assertEquals("春装到店", plain.getMessage());
		assertEquals(null, plain.getUri());
		assertEquals("7", plain.getNotificationId());

		NotificationIQ magazine = parse(yms("m42", "3", "magazine", "新一期杂志"));
		assertEquals("新一期杂志", magazine.getMessage());
		assertEquals("magazine", magazine.getUri());
		assertEquals("3", magazine.getMid());
		List<String> acks = server.stateList("push-token", "pushBacks");
		assertTrue(StandIn.runUntil(() -> acks.contains("m42"), 10000));
	}
}
