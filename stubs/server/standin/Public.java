package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;

/** Public.*: the recommended apps (banner, list, detail, download count) from the data's "apps". */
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
