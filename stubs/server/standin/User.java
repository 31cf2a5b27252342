package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import standin.StandInServer.Call;

/** User.*: guest and account sign-in, push binds. */
public class User {

	/**
	 * One guest token per device uuid, given only for the access key this server issued.
	 */
	public static JSONObject guestLogin(Call c) {
		if (!c.get("accesskey").equals(c.data().getJSONObject("authorize").getString("accesskey"))) {
			return StandInServer.error("-2", "accesskey invalid");
		}
		if (c.get("uuid").isEmpty()) {
			return StandInServer.error("-3", "no uuid");
		}
		Map<String, String> guests = c.server.sharedMap("guests");
		String token = (String) guests.computeIfAbsent(c.get("uuid"), k -> "guest-" + (guests.size() + 1) + "-" + Integer.toHexString(k.hashCode()));
		JSONObject user = new JSONObject(true);
		user.put("token", token);
		user.put("email", "");
		user.put("sex", "");
		user.put("type", "0");
		user.put("pushuid", "0");
		user.put("pushcid", "0");
		return StandInServer.ok(user);
	}
}
