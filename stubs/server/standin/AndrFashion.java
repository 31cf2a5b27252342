package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;

/**
 * AndrFashion.*: the magazine list and its new-article count; the magazine reader's articles,
 * favourites, votes and comments. Favourites and votes are kept per token; comments are kept for every token (anyone reads them). The legacy
 * calls (isv1=1) answer <yms> XML, or a flat {"ret","des"} when format is given.
 */
public class AndrFashion {

	/** The magazine list, a page of top (10) at a time; favors counts the favourites of its articles. */
	public static JSONObject magalist3(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Object o : c.list("magazines")) {
			JSONObject m = (JSONObject) o;
			JSONObject row = new JSONObject(true);
			for (String key : new String[] { "id", "title", "subject", "pic_title", "pic_summary", "pic_cover", "vists" }) {
				row.put(key, m.getString(key) == null ? "" : m.getString(key));
			}
			int favors = 0;
			for (Object a : m.getJSONArray("articles")) {
				favors += AndrBrand.holders(c, "favors", ((JSONObject) a).getString("id"));
			}
			row.put("favors", String.valueOf(favors));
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

	/** The number of magazine issues (sent along with the nearby brand list). */
	public static JSONObject articleUpdateNum(Call c) {
		return StandInServer.ok(String.valueOf(c.list("magazines").size()));
	}

	/** An issue's articles with their counts and the caller's favourite state. */
	public static Object magadetail2(Call c) {
		JSONObject magazine = null;
		for (Object m : c.list("magazines")) {
			if (((JSONObject) m).getString("id").equals(c.get("id"))) {
				magazine = (JSONObject) m;
			}
		}
		if (magazine == null) {
			return StandInServer.error("-1", "no magazine");
		}
		List<String> favors = c.server.stateList(c.token(), "favors");
		JSONArray list = new JSONArray();
		for (Object o : magazine.getJSONArray("articles")) {
			JSONObject a = (JSONObject) o;
			JSONObject item = new JSONObject(true);
			for (String key : new String[] {"id", "title", "body", "pic_home", "price", "addtime"}) {
				item.put(key, a.getString(key) == null ? "" : a.getString(key));
			}
			JSONArray pics = new JSONArray();
			for (String src : pics(a)) {
				JSONObject pic = new JSONObject(true);
				pic.put("src", src);
				pics.add(pic);
			}
			item.put("pics", pics);
			String goodurl = a.getString("goodurl") == null ? "" : a.getString("goodurl");
			item.put("goodurl", goodurl.startsWith("/") ? c.url(goodurl) : goodurl);
			item.put("comment", String.valueOf(comments(c, a.getString("id")).size()));
			item.put("like", String.valueOf(AndrBrand.holders(c, "favors", a.getString("id"))));
			item.put("isfavor", favors.contains(a.getString("id")) ? "1" : "0");
			list.add(item);
		}
		return StandInServer.ok(list);
	}

	/** Favours pv for the caller: 1 done (also when it already was), 0 no such article, -1 guest. */
	public static Object set_favor(Call c) {
		if (!member(c)) {
			return answer(c, "-1", "请先登录");
		}
		if (article(c, c.get("pv")) == null) {
			return answer(c, "0", "没有这篇文章");
		}
		List<String> favors = c.server.stateList(c.token(), "favors");
		synchronized (favors) {
			if (!favors.contains(c.get("pv"))) {
				favors.add(0, c.get("pv"));
			}
		}
		return answer(c, "1", "收藏成功");
	}

	/** Removes pv from the caller's favourites: 1 done, 0 guest. */
	public static Object del_favor(Call c) {
		if (!member(c)) {
			return answer(c, "0", "请先登录");
		}
		c.server.stateList(c.token(), "favors").remove(c.get("pv"));
		return answer(c, "1", "取消收藏成功");
	}

	/** A page (top, page) of the caller's favourites, newest first: 1 items, 0 none, -1 guest. */
	public static String favor_list(Call c) {
		if (!member(c)) {
			return StandInServer.yms("-1", "请先登录", "");
		}
		List<String> favors = c.server.stateList(c.token(), "favors");
		int top = c.getInt("top", 20);
		int from = (c.getInt("page", 1) - 1) * top;
		StringBuilder inner = new StringBuilder("<fashions>");
		int n = 0;
		for (int i = Math.max(from, 0); i < favors.size() && n < top; i++) {
			JSONObject a = article(c, favors.get(i));
			if (a == null) {
				continue;
			}
			List<String> pics = pics(a);
			inner.append("<fashion>").append(tag("id", a.getString("id"))).append(tag("title", a.getString("title")))
					.append(tag("content", a.getString("content"))).append(tag("addtime", date(a.getString("addtime"))))
					.append(tag("pic_home", a.getString("pic_home"))).append(tag("first_pic", pics.isEmpty() ? "" : pics.get(0)))
					.append("</fashion>");
			n++;
		}
		inner.append("</fashions>");
		return StandInServer.yms(n > 0 ? "1" : "0", n > 0 ? "success" : "没有收藏", inner.toString());
	}

	/** One vote per token and article: 1 counted, 2 already voted, 0 guest or no such article. */
	public static String likeit(Call c) {
		if (!member(c) || article(c, c.get("pv")) == null) {
			return StandInServer.yms("0", "请先登录", "");
		}
		List<String> votes = c.server.stateList(c.token(), "votes");
		synchronized (votes) {
			if (votes.contains(c.get("pv"))) {
				return StandInServer.yms("2", "已经投过票了", "");
			}
			votes.add(c.get("pv"));
		}
		return StandInServer.yms("1", "投票成功", "");
	}

	/** The comments on article pv, newest first: 1 with items, 0 none yet. */
	public static String article_comment(Call c) {
		List<JSONObject> list = comments(c, c.get("pv"));
		StringBuilder inner = new StringBuilder("<items>");
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject m = list.get(i);
			inner.append("<item>");
			for (String key : new String[] {"id", "uid", "fid", "content", "creatime", "uname", "head_pic"}) {
				inner.append(tag(key, m.getString(key)));
			}
			inner.append("</item>");
		}
		inner.append("</items>");
		return StandInServer.yms(list.isEmpty() ? "0" : "1", list.isEmpty() ? "没有评论" : "success", inner.toString());
	}

	/** pv = "articleId|text": keeps the comment under the caller's name; 1 kept, 0 refused. */
	public static String article_commentPost(Call c) {
		String pv = c.get("pv");
		int bar = pv.indexOf('|');
		String text = bar < 0 ? "" : pv.substring(bar + 1).trim();
		if (c.token().isEmpty() || text.isEmpty() || article(c, pv.substring(0, Math.max(bar, 0))) == null) {
			return StandInServer.yms("0", "评论失败", "");
		}
		JSONObject user = account(c);
		List<JSONObject> all = c.server.sharedList("comments");
		JSONObject m = new JSONObject(true);
		synchronized (all) {
			m.put("id", String.valueOf(all.size() + 1));
		}
		m.put("uid", user == null ? "" : Integer.toHexString(c.token().hashCode()));
		m.put("fid", pv.substring(0, bar));
		m.put("content", text);
		m.put("creatime", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("uname", user == null ? "" : user.getString("name"));
		m.put("head_pic", user == null ? "" : user.getString("head_pic"));
		all.add(m);
		return StandInServer.yms("1", "评论成功", "");
	}

	/** The article of that id in any issue, or null. */
	static JSONObject article(Call c, String id) {
		for (Object m : c.list("magazines")) {
			for (Object a : ((JSONObject) m).getJSONArray("articles")) {
				if (((JSONObject) a).getString("id").equals(id)) {
					return (JSONObject) a;
				}
			}
		}
		return null;
	}

	/** The article's pictures: its "pics", else its home picture. */
	static List<String> pics(JSONObject a) {
		List<String> pics = new ArrayList<String>();
		if (a.getJSONArray("pics") != null) {
			pics.addAll(a.getJSONArray("pics").toJavaList(String.class));
		} else if (a.getString("pic_home") != null) {
			pics.add(a.getString("pic_home"));
		}
		return pics;
	}

	/** The account (User.login) that holds the caller's token, or null for a guest. */
	static JSONObject account(Call c) {
		for (Object a : c.server.sharedMap("accounts").values()) {
			if (c.token().equals(((JSONObject) a).getString("token"))) {
				return (JSONObject) a;
			}
		}
		return null;
	}

	/** A signed-in caller: a token that is not a guest's. */
	static boolean member(Call c) {
		return !c.token().isEmpty() && !c.server.sharedMap("guests").containsValue(c.token());
	}

	static List<JSONObject> comments(Call c, String articleId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.server.sharedList("comments")) {
			if (((JSONObject) o).getString("fid").equals(articleId)) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	/** The favourite answer: flat JSON for the JSON callers, <yms> with head_pic for the others. */
	private static String answer(Call c, String ret, String des) {
		if (!c.get("format").isEmpty()) {
			JSONObject flat = new JSONObject(true);
			flat.put("ret", ret);
			flat.put("des", des);
			return flat.toJSONString();
		}
		JSONObject user = account(c);
		return StandInServer.yms(ret, des, tag("head_pic", user == null ? "" : user.getString("head_pic")));
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + StandInServer.xml(text) + "</" + name + ">";
	}

	/** Seconds since the epoch as a day, e.g. 2026-12-05. */
	private static String date(String seconds) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (RuntimeException e) {
			return "";
		}
	}
}
