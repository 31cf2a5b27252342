package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the app's XMPP push server (androidpn), which cannot be had: a small working
 * replacement on 127.0.0.1 that speaks the part of XMPP the push client uses. It opens the stream
 * offering in-band registration, creates accounts (jabber:iq:register), logs clients in with
 * their password (jabber:iq:auth), and when a run asks with send() delivers a notification IQ
 * (androidpn:iq:notification: id, apiKey, title, message, uri) to every logged-in client.
 * Accounts are kept while it runs. Alone: port (default 5222) as argument, then each line read
 * from standard input, "title|message|uri", is sent as a notification.
 */
public class PushServer {
	private final String apiKey;
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final AtomicInteger ids = new AtomicInteger();
	private ServerSocket serverSocket;
	private String domain;

	/** apiKey: the key the notifications carry (the client's R.raw.androidpn apiKey). */
	public PushServer(String apiKey) {
		this.apiKey = apiKey;
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public PushServer start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		domain = "127.0.0.1";
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Session s = new Session(serverSocket.accept());
						sessions.add(s);
						Thread t = new Thread(s, "push-session");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "push-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		for (Session s : sessions) {
			s.close();
		}
	}

	/** Clients logged in now. */
	public int online() {
		int n = 0;
		for (Session s : sessions) {
			if (s.user != null) {
				n++;
			}
		}
		return n;
	}

	/** Sends a notification to every logged-in client; answers how many it reached. */
	public int send(String title, String message, String uri) {
		int n = 0;
		for (Session s : sessions) {
			if (s.user != null) {
				String id = String.format("%08x", ids.incrementAndGet());
				s.write("<iq type=\"set\" id=\"push-" + id + "\" to=\"" + s.user + "@" + domain + "/" + StandInServer.xml(s.resource) + "\">"
						+ "<notification xmlns=\"androidpn:iq:notification\"><id>" + id + "</id><apiKey>" + StandInServer.xml(apiKey)
						+ "</apiKey><title>" + StandInServer.xml(title) + "</title><message>" + StandInServer.xml(message)
						+ "</message><uri>" + StandInServer.xml(uri) + "</uri></notification></iq>");
				n++;
			}
		}
		return n;
	}

	public static void main(String[] args) throws Exception {
		PushServer server = new PushServer("1234567890").start(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		System.out.println("push server stand-in at 127.0.0.1:" + server.port() + "; type title|message|uri to send");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = (line + "||").split("\\|", -1);
			System.out.println("sent to " + server.send(f[0], f[1], f[2]) + " client(s)");
		}
	}

	/** One client connection: its stream, read stanza by stanza. */
	private final class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		volatile String user;
		String resource = "";

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					if (e == XmlPullParser.START_TAG && p.getDepth() == 1) {
						write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\" xmlns=\"jabber:client\" from=\""
								+ domain + "\" id=\"" + Integer.toHexString(System.identityHashCode(this)) + "\" version=\"1.0\">"
								+ "<stream:features><register xmlns=\"http://jabber.org/features/iq-register\"/><auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
					} else if (e == XmlPullParser.START_TAG && p.getDepth() == 2) {
						stanza(p);
					} else if (e == XmlPullParser.END_TAG && p.getDepth() == 1) {
						write("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// the client went away
			}
			close();
		}

		/** Reads one stanza; an iq's query fields are its child's leaf elements. */
		private void stanza(XmlPullParser p) throws Exception {
			String name = p.getName();
			String type = p.getAttributeValue(null, "type");
			String id = p.getAttributeValue(null, "id");
			String ns = null;
			Map<String, String> fields = new HashMap<String, String>();
			int depth = p.getDepth();
			for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
				if (e == XmlPullParser.START_TAG && p.getDepth() == depth + 1 && ns == null) {
					ns = p.getNamespace();
				} else if (e == XmlPullParser.START_TAG && p.getDepth() == depth + 2) {
					String field = p.getName();
					fields.put(field, p.nextText());
				}
			}
			if (!"iq".equals(name) || "result".equals(type) || "error".equals(type)) {
				return;
			}
			String username = fields.containsKey("username") ? fields.get("username").toLowerCase() : "";
			String password = fields.get("password");
			if ("jabber:iq:register".equals(ns) && "set".equals(type)) {
				if (username.isEmpty() || password == null || password.isEmpty()) {
					error(id, "406", "modify", "not-acceptable");
				} else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
					error(id, "409", "cancel", "conflict");
				} else {
					accounts.put(username, password);
					write("<iq type=\"result\" id=\"" + id + "\"/>");
				}
			} else if ("jabber:iq:register".equals(ns) && "get".equals(type)) {
				write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:register\"><username/><password/></query></iq>");
			} else if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
				write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username>" + StandInServer.xml(username)
						+ "</username><password/><resource/></query></iq>");
			} else if ("jabber:iq:auth".equals(ns) && "set".equals(type)) {
				if (password != null && password.equals(accounts.get(username))) {
					resource = fields.containsKey("resource") ? fields.get("resource") : "";
					user = username;
					write("<iq type=\"result\" id=\"" + id + "\"/>");
				} else {
					error(id, "401", "auth", "not-authorized");
				}
			} else {
				error(id, "503", "cancel", "service-unavailable");
			}
		}

		private void error(String id, String code, String type, String condition) {
			write("<iq type=\"error\" id=\"" + id + "\"><error code=\"" + code + "\" type=\"" + type + "\"><" + condition
					+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
		}

		synchronized void write(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			user = null;
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
