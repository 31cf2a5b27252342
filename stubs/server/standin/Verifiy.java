package standin;

import com.alibaba.fastjson.JSONObject;

import standin.StandInServer.Call;

/** Verifiy.*: the start-up authorization. */
public class Verifiy {

	/**
	 * The access key this server issues, the newest version per channel (its download made an
	 * address on this server) and the splash image window, from the data file.
	 */
	public static JSONObject authorize(Call c) {
		JSONObject config = c.data().getJSONObject("authorize");
		JSONObject versions = (JSONObject) config.getJSONObject("newversion").clone();
		for (String channel : versions.keySet()) {
			JSONObject v = (JSONObject) versions.getJSONObject(channel).clone();
			v.put("downurl", c.url(v.getString("downurl")));
			versions.put(channel, v);
		}
		JSONObject section = new JSONObject(true);
		section.put("accesskey", config.getString("accesskey"));
		section.put("newversion", versions.toJSONString());
		section.put("imgInit", config.getJSONObject("imgInit").toJSONString());
		return section;
	}
}
