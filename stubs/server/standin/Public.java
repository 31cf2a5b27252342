package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import standin.StandInServer.Call;

/** Public.*: cities and what the app reports. */
public class Public {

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
}
