package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Call;

/**
 * Feedback.*: a small working replacement of the Umeng feedback service, which cannot be had; the
 * feedback SDK stand-in (stubs/sdk/com/umeng/fb) talks to it at its setting c_2.feedbackUrl. What
 * a device posts is kept per device id; a reply that a run adds (Feedback.reply) to one of its
 * threads comes back to that device (Feedback.replies) as a developer reply.
 */
public class Feedback {

	/** Keeps an entry of a device's thread (a resent one in place of the kept one), stamped with the time it came. */
	public static JSONObject post(Call c) {
		if (c.get("device").isEmpty() || c.get("thread").isEmpty() || c.get("entry").isEmpty() || c.get("content").trim().isEmpty()) {
			return StandInServer.error("-1", "device, thread, entry and content are needed");
		}
		JSONObject entry = new JSONObject(true);
		for (String key : new String[] { "thread", "entry", "kind", "content", "age", "gender" }) {
			entry.put(key, c.get(key));
		}
		entry.put("datetime", String.valueOf(System.currentTimeMillis()));
		List<JSONObject> entries = entries(c, c.get("device"));
		synchronized (entries) {
			entries.removeIf(old -> old.getString("entry").equals(entry.getString("entry")));
			entries.add(entry);
		}
		return StandInServer.ok(entry);
	}

	/** The developer replies to the device's threads, oldest first. */
	public static JSONObject replies(Call c) {
		JSONArray replies = new JSONArray();
		for (JSONObject entry : entries(c, c.get("device"))) {
			if ("DevReply".equals(entry.getString("kind"))) {
				replies.add(entry);
			}
		}
		return StandInServer.ok(replies);
	}

	/** Adds the developer's reply (content) to a thread that the device posted. */
	public static JSONObject reply(Call c) {
		List<JSONObject> entries = entries(c, c.get("device"));
		if (c.get("content").trim().isEmpty() || entries.stream().noneMatch(e -> e.getString("thread").equals(c.get("thread")))) {
			return StandInServer.error("-1", "no such thread");
		}
		JSONObject reply = new JSONObject(true);
		reply.put("thread", c.get("thread"));
		reply.put("entry", UUID.randomUUID().toString());
		reply.put("kind", "DevReply");
		reply.put("content", c.get("content"));
		reply.put("datetime", String.valueOf(System.currentTimeMillis()));
		entries.add(reply);
		return StandInServer.ok(reply);
	}

	/** Every device's entries, for a run to see what to reply to. */
	public static JSONObject threads(Call c) {
		return StandInServer.ok(new JSONObject(c.server.<Object> sharedMap("feedback")));
	}

	private static List<JSONObject> entries(Call c, String device) {
		Map<String, List<JSONObject>> devices = c.server.sharedMap("feedback");
		return devices.computeIfAbsent(device, k -> new CopyOnWriteArrayList<JSONObject>());
	}
}
