package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own API server, which cannot be had: a small working replacement on
 * 127.0.0.1, built on the JDK's HTTP server. Its data (brands, goods, shops, stores, magazines,
 * cities, apps, the game question, images) comes from a data file (stubs/server/data.json unless
 * another is given); what requests change (users and tokens, follows, likes, favourites, comments,
 * push binds, feedback) is kept per token while it runs.
 *
 * /index.php: parameters from query and form body (the last of a repeated key wins);
 * action=Class.method (several joined by |) runs the public static method of that name in the
 * class of that name in this package, each answered as its own section
 * {"method":{"errcode":"0","errdes":...,"data":...}}. The legacy calls (mod=..&act=..) run
 * Legacy.mod_act. A method that returns a String answers the whole body with it (XML, HTML or a
 * flat JSON).
 * /thumb.php?url=path: the image stored under that path in the data, 404 for an unknown path.
 * /files/name: a download from stubs/server/files.
 */
public class StandInServer {
	/** the running server's data and state, read by the action classes */
	static StandInServer current;

	final JSONObject data;
	final File home;
	final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<String, Map<String, Object>>();
	final Map<String, Object> shared = new ConcurrentHashMap<String, Object>();
	private HttpServer server;
	private String baseUrl;

	public StandInServer(File dataFile) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		home = dataFile.getAbsoluteFile().getParentFile();
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/index.php", this::api);
		server.createContext("/api/index.php", this::api);
		server.createContext("/thumb.php", this::thumb);
		server.createContext("/files/", this::file);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		current = this;
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port */
	public String baseUrl() {
		return baseUrl;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		StandInServer s = new StandInServer(dataFile).start(port);
		System.out.println("server stand-in at " + s.baseUrl() + "/index.php? (data " + dataFile + ")");
	}

	/** State kept for one token. */
	public Map<String, Object> state(String token) {
		return tokens.computeIfAbsent(token == null ? "" : token, k -> new ConcurrentHashMap<String, Object>());
	}

	/** A list kept in a token's state under that name, made on first use. */
	@SuppressWarnings("unchecked")
	public <T> List<T> stateList(String token, String name) {
		return (List<T>) state(token).computeIfAbsent(name, k -> new java.util.concurrent.CopyOnWriteArrayList<T>());
	}

	/** A map kept for every token under that name, made on first use. */
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> sharedMap(String name) {
		return (Map<String, T>) shared.computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
	}

	/** A list kept for every token under that name, made on first use. */
	@SuppressWarnings("unchecked")
	public <T> List<T> sharedList(String name) {
		return (List<T>) shared.computeIfAbsent(name, k -> new java.util.concurrent.CopyOnWriteArrayList<T>());
	}

	/** One request's parameters. */
	public static final class Call {
		public final Map<String, String> params;
		public final StandInServer server;

		Call(Map<String, String> params, StandInServer server) {
			this.params = params;
			this.server = server;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(params.get(key));
			} catch (RuntimeException e) {
				return def;
			}
		}

		public String token() {
			return get("token");
		}

		public JSONObject data() {
			return server.data;
		}

		public JSONArray list(String name) {
			JSONArray a = server.data.getJSONArray(name);
			return a == null ? new JSONArray() : a;
		}

		/** An absolute URL on this server for a path that the data gives. */
		public String url(String path) {
			return server.baseUrl + path;
		}
	}

	/** A section that answers success: {"errcode":"0","errdes":"success","data":data}. */
	public static JSONObject ok(Object data) {
		JSONObject s = new JSONObject(true);
		s.put("errcode", "0");
		s.put("errdes", "success");
		s.put("data", data);
		return s;
	}

	/** A section that answers an error; "data":false makes the app's parser give up (no more data). */
	public static JSONObject error(String code, String des) {
		JSONObject s = new JSONObject(true);
		s.put("errcode", code);
		s.put("errdes", des);
		s.put("data", false);
		return s;
	}

	/** One page of a list: page is 1-based, top its size; an empty page is the no-more-data error. */
	public static JSONObject page(Call c, List<?> all, int defaultTop) {
		int top = c.getInt("top", defaultTop);
		int page = c.getInt("page", 1);
		int from = (page - 1) * top;
		if (page < 1 || from >= all.size()) {
			return error("-1", "no data");
		}
		return ok(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + top))));
	}

	/** A legacy XML answer: <yms><ret>ret</ret><des>des</des>inner</yms>. */
	public static String yms(String ret, String des, String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><yms><ret>" + ret + "</ret><des>" + xml(des) + "</des>" + inner + "</yms>";
	}

	public static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), params);
		Call call = new Call(params, this);
		String answer;
		String type = "application/json; charset=utf-8";
		try {
			List<String> actions = new ArrayList<String>();
			if (params.containsKey("action")) {
				for (String a : params.get("action").split("\\|")) {
					actions.add(a);
				}
			} else if (params.containsKey("mod")) {
				actions.add("Legacy." + params.get("mod") + "_" + params.get("act"));
			}
			JSONObject envelope = new JSONObject(true);
			envelope.put("errcode", "0");
			answer = null;
			for (String action : actions) {
				int dot = action.indexOf('.');
				Object result = run(action.substring(0, dot), action.substring(dot + 1), call);
				if (result instanceof String) {
					answer = (String) result;
					type = answer.startsWith("<?xml") ? "text/xml; charset=utf-8" : answer.startsWith("<") ? "text/html; charset=utf-8" : type;
					break;
				}
				JSONObject section = (JSONObject) result;
				if (!"0".equals(section.getString("errcode")) && section.containsKey("errcode")) {
					envelope.put("errcode", section.getString("errcode"));
				}
				envelope.put(action.substring(dot + 1), section);
			}
			if (answer == null) {
				answer = envelope.toJSONString();
			}
		} catch (NoSuchMethodException | ClassNotFoundException e) {
			send(ex, 404, "text/plain", ("unknown action " + params.get("action")).getBytes(StandardCharsets.UTF_8));
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static Object run(String cls, String method, Call call) throws NoSuchMethodException, ClassNotFoundException {
		Method m = Class.forName("standin." + cls).getMethod(method, Call.class);
		try {
			return m.invoke(null, call);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds a=1&b=2 to the map; a later value of a key replaces an earlier one. */
	static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	private void thumb(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		// the path comes unencoded and may hold '&' of its own parameters only after its end
		String path = query == null ? "" : query.replaceFirst("^url=", "").replaceFirst("&(w|h|c)=.*$", "");
		path = URLDecoder.decode(path, "UTF-8");
		String file = data.getJSONObject("images").getString(path.startsWith("/") ? path : "/" + path);
		if (file == null) {
			send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(new File(home, "img/" + file).toPath()));
	}

	private void file(HttpExchange ex) throws IOException {
		File f = new File(home, "files/" + new File(ex.getRequestURI().getPath()).getName());
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
