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

	/**
	 * Sign-in with an open account (type 2 Weibo, 3 QQ, 4 Renren): one account per type and
	 * openid, made at its first sign-in, with the same token ever after. The opentoken must be
	 * given.
	 */
	public static JSONObject login(Call c) {
		String type = c.get("type");
		if (!type.equals("2") && !type.equals("3") && !type.equals("4")) {
			return StandInServer.error("-4", "unknown type");
		}
		if (c.get("openid").isEmpty() || c.get("opentoken").isEmpty()) {
			return StandInServer.error("-3", "no openid");
		}
		Map<String, JSONObject> accounts = c.server.sharedMap("accounts");
		JSONObject account = accounts.computeIfAbsent(type + ":" + c.get("openid"), k -> {
			int n = accounts.size() + 1;
			JSONObject user = new JSONObject(true);
			user.put("name", (type.equals("2") ? "微博用户" : type.equals("3") ? "QQ用户" : "人人用户") + n);
			user.put("token", "user-" + n + "-" + Integer.toHexString(k.hashCode()));
			user.put("email", "");
			user.put("head_pic", "1.png");
			user.put("sex", "");
			user.put("type", type);
			user.put("pushuid", "0");
			user.put("pushcid", "0");
			return user;
		});
		return StandInServer.ok(account);
	}

	/**
	 * Keeps the Baidu push ids of the token's device; the app reads the top-level errcode.
	 */
	public static JSONObject pushBind(Call c) {
		if (c.get("userid").isEmpty() || c.get("channelid").isEmpty()) {
			return StandInServer.error("-1", "no push ids");
		}
		Map<String, Object> state = c.server.state(c.token());
		state.put("pushuid", c.get("userid"));
		state.put("pushcid", c.get("channelid"));
		JSONObject ids = new JSONObject(true);
		ids.put("userid", c.get("userid"));
		ids.put("channelid", c.get("channelid"));
		return StandInServer.ok(ids);
	}
}
