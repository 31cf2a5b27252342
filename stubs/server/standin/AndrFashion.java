package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;

/** AndrFashion.*: magazines and their articles. */
public class AndrFashion {

	/** The magazine list, a page of top (10) at a time. */
	public static JSONObject magalist3(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : c.list("magazines")) {
			JSONObject m = (JSONObject) o;
			JSONObject row = new JSONObject(true);
			for (String key : new String[] { "id", "title", "subject", "pic_title", "pic_summary", "pic_cover", "favors", "likes", "vists" }) {
				row.put(key, m.containsKey(key) ? m.getString(key) : "");
			}
			list.add(row);
		}
		return StandInServer.page(c, list, 10);
	}

	/** How many magazines came out after startime (seconds). */
	public static JSONObject guide(Call c) {
		long since = 0;
		try {
			since = Long.parseLong(c.get("startime"));
		} catch (NumberFormatException e) {
			// no time given: all of them are new
		}
		int count = 0;
		for (Object o : c.list("magazines")) {
			if (Long.parseLong(((JSONObject) o).getString("addtime")) > since) {
				count++;
			}
		}
		return StandInServer.ok(String.valueOf(count));
	}
}
