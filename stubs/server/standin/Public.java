package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;

/**
 * Public.*: the recommended apps (banner, list, detail, download count) from the data's "apps";
 * the cities, their business circles and a city's id by name from the data's "cities"; the usage
 * events the app reports.
 */
public class Public {

	/** The banner: every app that has a banner picture ("pic"). */
	public static JSONObject appLinkShow(Call c) {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject app : apps(c)) {
			if (!app.getString("pic").isEmpty()) {
				JSONObject item = new JSONObject(true);
				item.put("id", app.getString("id"));
				item.put("pic", app.getString("pic"));
				shown.add(item);
			}
		}
		return StandInServer.ok(shown);
	}

	/** The app list, by page (two a page unless top says otherwise); downurl points at this server. */
	public static JSONObject appLinkList(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject app : apps(c)) {
			JSONObject item = new JSONObject(true);
			for (String key : new String[] { "id", "icon", "name", "title" }) {
				item.put(key, app.getString(key));
			}
			item.put("downurl", c.url(app.getString("downurl")));
			list.add(item);
		}
		return StandInServer.page(c, list, 2);
	}

	/** One app's detail with its screenshots; an unknown id answers an error. */
	public static JSONObject appLinkDetail(Call c) {
		JSONObject app = find(c);
		if (app == null) {
			return StandInServer.error("-1", "no such app");
		}
		JSONObject detail = new JSONObject(true);
		for (String key : new String[] { "name", "title", "icon", "appsize", "updatetime", "version", "intro" }) {
			detail.put(key, app.getString(key));
		}
		detail.put("downurl", c.url(app.getString("downurl")));
		JSONArray pics = app.getJSONArray("pics");
		detail.put("pics", pics == null ? new JSONArray() : pics);
		return StandInServer.ok(detail);
	}

	/** Counts one more download of the app (for every token); answers the new count. */
	public static JSONObject appLinkCount(Call c) {
		if (find(c) == null) {
			return StandInServer.error("-1", "no such app");
		}
		Map<String, Integer> counts = c.server.sharedMap("appLinkCount");
		return StandInServer.ok(String.valueOf(counts.merge(c.get("id"), 1, Integer::sum)));
	}

	/** Every city with its id and centre. */
	public static JSONObject getCity(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("cities")) {
			JSONObject city = (JSONObject) o;
			JSONObject item = new JSONObject(true);
			for (String key : new String[] { "id", "name", "lat", "lng" }) {
				item.put(key, city.getString(key));
			}
			list.add(item);
		}
		return StandInServer.ok(list);
	}

	/** The districts of the city "cityid", each with its business circles; an unknown id answers an error. */
	public static JSONObject getCircle(Call c) {
		JSONObject city = city(c, c.get("cityid"), "");
		if (city == null) {
			return StandInServer.error("-1", "no such city");
		}
		return StandInServer.ok(city.getJSONArray("circles"));
	}

	/** The id of the city of that name ("北京" finds "北京市"). */
	public static JSONObject getCityName(Call c) {
		JSONObject city = city(c, "", c.get("city"));
		if (city == null) {
			return StandInServer.error("-1", "no such city");
		}
		JSONObject data = new JSONObject(true);
		data.put("id", city.getString("id"));
		return StandInServer.ok(data);
	}

	/** The city with that id, or else with that name (with or without its 市), or null. */
	static JSONObject city(Call c, String id, String name) {
		for (Object o : c.list("cities")) {
			JSONObject city = (JSONObject) o;
			String n = city.getString("name");
			if (!id.isEmpty() ? id.equals(city.getString("id"))
					: !name.isEmpty() && (n.equals(name) || n.equals(name + "市") || name.equals(n + "市"))) {
				return city;
			}
		}
		return null;
	}

	/** The usage events the app logged (one a line), kept for the token. */
	public static JSONObject eventLog(Call c) {
		List<String> log = c.server.stateList(c.token(), "eventlog");
		int count = 0;
		for (String line : c.get("log").split("\n")) {
			if (!line.isEmpty()) {
				log.add(line);
				count++;
			}
		}
		return StandInServer.ok(String.valueOf(count));
	}

	/** The data's apps, every field a string ("" where the data has none). */
	private static List<JSONObject> apps(Call c) {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (Object o : c.list("apps")) {
			JSONObject app = (JSONObject) ((JSONObject) o).clone();
			for (String key : new String[] { "id", "icon", "pic", "name", "title", "downurl", "appsize", "updatetime", "version", "intro" }) {
				if (app.getString(key) == null) {
					app.put(key, "");
				}
			}
			apps.add(app);
		}
		return apps;
	}

	private static JSONObject find(Call c) {
		for (JSONObject app : apps(c)) {
			if (app.getString("id").equals(c.get("id"))) {
				return app;
			}
		}
		return null;
	}
}
