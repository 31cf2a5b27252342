package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;

/**
 * AndrBrand.*: brands, their goods, shops and activities, and the home shop window's online and
 * physical stores, from the data; the caller's follows and
 * likes are kept per token (a guest token may not follow or like), goods comments for every
 * token. Follower and like counts are the data's count plus the tokens that follow or like now.
 */
public class AndrBrand {

	/** One brand (pv) with its follower count and whether the caller follows it. */
	public static JSONObject brandInfo(Call c) {
		JSONObject b = brand(c, c.get("pv"));
		if (b == null) {
			return StandInServer.error("-1", "没有这个品牌");
		}
		JSONObject item = new JSONObject(true);
		item.put("brandid", b.getString("brandid"));
		for (String key : new String[] { "name", "cname", "aliasname", "color", "profile", "shows" }) {
			item.put(key, text(b, key));
		}
		item.put("webshop", url(c, text(b, "webshop")));
		item.put("androidlogo", text(b, "logo"));
		item.put("logourl", text(b, "logo"));
		item.put("introduction", text(b, "profile"));
		item.put("follow", String.valueOf(followers(c, b)));
		item.put("myfollow", follows(c).contains(b.getString("brandid")) ? "1" : "0");
		return StandInServer.ok(item);
	}

	/** The goods of brandid, a page (page, top) at a time. */
	public static JSONObject goodsShow(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : goods(c)) {
			if (g.getString("brandid").equals(c.get("brandid"))) {
				JSONObject item = new JSONObject(true);
				for (String key : new String[] { "id", "type", "source", "price" }) {
					item.put(key, text(g, key));
				}
				item.put("sha", firstSha(g));
				list.add(item);
			}
		}
		return StandInServer.page(c, list, 12);
	}

	/** The shops of brand pv, nearest first when lat and lng are given (distance in metres). */
	public static JSONObject brandShops(Call c) {
		final double lat = number(c.get("lat"));
		final double lng = number(c.get("lng"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("shops")) {
			JSONObject s = (JSONObject) o;
			if (s.getString("brandid").equals(c.get("pv"))) {
				JSONObject item = new JSONObject(true);
				for (String key : new String[] { "name", "fullname", "lat", "lng", "street", "streetnumber", "contactphone" }) {
					item.put(key, text(s, key));
				}
				item.put("distance", lat == 0 || lng == 0 ? "" : String.valueOf(Math.round(metres(lat, lng, number(text(s, "lat")), number(text(s, "lng"))))));
				list.add(item);
			}
		}
		if (lat != 0 && lng != 0) {
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(Long.parseLong(a.getString("distance")), Long.parseLong(b.getString("distance")));
				}
			});
		}
		return StandInServer.ok(list);
	}

	/** The activities of brandid, a page (page, top) at a time. */
	public static JSONObject activityDetail(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("activities")) {
			JSONObject a = (JSONObject) o;
			if (a.getString("brandid").equals(c.get("brandid"))) {
				JSONObject item = new JSONObject(true);
				for (String key : new String[] { "shop", "content", "startime", "endtime" }) {
					item.put(key, text(a, key));
				}
				JSONArray pictures = a.getJSONArray("picture");
				item.put("picture", pictures == null ? new JSONArray() : pictures);
				list.add(item);
			}
		}
		return StandInServer.page(c, list, 5);
	}

	/** Follows brand pv, or stops following it: data "1" followed now, "2" not followed now. */
	public static JSONObject brandFollow(Call c) {
		if (!AndrFashion.member(c)) {
			return StandInServer.error("-2", "请先登录");
		}
		if (brand(c, c.get("pv")) == null) {
			return StandInServer.error("-1", "没有这个品牌");
		}
		List<String> follows = follows(c);
		synchronized (follows) {
			if (follows.remove(c.get("pv"))) {
				return section("2", "已取消关注");
			}
			follows.add(0, c.get("pv"));
		}
		return section("1", "关注成功");
	}

	/** The brands the caller follows, the latest first. */
	public static JSONObject brandFollowList(Call c) {
		if (!AndrFashion.member(c)) {
			return StandInServer.error("-2", "请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : follows(c)) {
			JSONObject b = brand(c, id);
			if (b != null) {
				JSONObject item = new JSONObject(true);
				item.put("brandid", id);
				item.put("name", text(b, "name"));
				item.put("cname", text(b, "cname"));
				item.put("androidlogo", text(b, "logo"));
				item.put("follow", String.valueOf(followers(c, b)));
				list.add(item);
			}
		}
		return list.isEmpty() ? StandInServer.error("-1", "暂未关注任何品牌") : StandInServer.ok(list);
	}

	/** The nine brands with the most followers. */
	public static JSONObject brandHot(Call c) {
		List<JSONObject> list = brandItems(c);
		final Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		for (JSONObject item : list) {
			counts.put(item.getString("brandid"), Integer.parseInt(item.getString("follow")));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return counts.get(b.getString("brandid")) - counts.get(a.getString("brandid"));
			}
		});
		return StandInServer.ok(new ArrayList<JSONObject>(list.subList(0, Math.min(9, list.size()))));
	}

	/** Every brand by name, a page (page, top) at a time. */
	public static JSONObject brandAll(Call c) {
		List<JSONObject> list = brandItems(c);
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getString("name").compareToIgnoreCase(b.getString("name"));
			}
		});
		return StandInServer.page(c, list, 10);
	}

	/**
	 * Brands whose name, Chinese name or alias holds the keyword pv; with isletter=1, those whose
	 * name or alias starts with that letter (or whose Chinese name starts with that character).
	 * No match answers data "" (the app shows its "no brand" row).
	 */
	public static JSONObject brandSearch(Call c) {
		String key = c.get("pv").trim().toLowerCase();
		boolean letter = c.get("isletter").equals("1");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("brands")) {
			JSONObject b = (JSONObject) o;
			boolean match = false;
			for (String field : new String[] { "name", "cname", "aliasname" }) {
				String v = text(b, field).toLowerCase();
				match |= !key.isEmpty() && (letter ? v.startsWith(key) : v.contains(key));
			}
			if (match) {
				JSONObject item = new JSONObject(true);
				item.put("brandid", b.getString("brandid"));
				for (String field : new String[] { "name", "cname", "aliasname", "color" }) {
					item.put(field, text(b, field));
				}
				item.put("brandlogo", text(b, "logo"));
				item.put("myfollow", follows(c).contains(b.getString("brandid")) ? "1" : "0");
				list.add(item);
			}
		}
		if (list.isEmpty()) {
			JSONObject s = new JSONObject(true);
			s.put("errcode", "-1");
			s.put("errdes", "没有搜到相关品牌");
			s.put("data", "");
			return s;
		}
		return StandInServer.ok(list);
	}

	/** One goods item (pv) with its counts and whether the caller likes it. */
	public static JSONObject goodInfo(Call c) {
		JSONObject g = good(c, c.get("pv"));
		if (g == null) {
			return StandInServer.error("-1", "没有这个单品");
		}
		JSONObject b = brand(c, g.getString("brandid"));
		JSONObject item = new JSONObject(true);
		for (String key : new String[] { "id", "title", "introduce", "brandid", "price", "tag" }) {
			item.put(key, text(g, key));
		}
		item.put("brandname", b == null ? "" : (text(b, "name") + " " + text(b, "cname")).trim());
		item.put("commentcount", String.valueOf(comments(c, g.getString("id")).size()));
		item.put("likecount", String.valueOf(likers(c, g.getString("id"))));
		item.put("iflike", likes(c).contains(g.getString("id")) ? "1" : "0");
		item.put("goodurl", url(c, text(g, "goodurl")));
		JSONArray shas = new JSONArray();
		JSONArray given = g.getJSONArray("shas");
		for (int i = 0; given != null && i < given.size(); i++) {
			JSONObject sha = new JSONObject(true);
			sha.put("sha", given.getString(i));
			shas.add(sha);
		}
		item.put("shas", shas);
		return StandInServer.ok(item);
	}

	/** The comments on goods pv, the latest first, a page (page, top) at a time. */
	public static JSONObject goodCommentList(Call c) {
		List<JSONObject> list = comments(c, c.get("pv"));
		Collections.reverse(list);
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject m : list) {
			JSONObject item = new JSONObject(true);
			for (String key : new String[] { "uname", "content", "head_pic" }) {
				item.put(key, text(m, key));
			}
			shown.add(item);
		}
		return StandInServer.page(c, shown, 5);
	}

	/** Keeps the comment con on goods pv under the caller's name; errdes "success" when kept. */
	public static JSONObject goodCommentPost(Call c) {
		if (good(c, c.get("pv")) == null) {
			return StandInServer.error("-1", "没有这个单品");
		}
		if (c.get("con").trim().isEmpty()) {
			return StandInServer.error("-3", "评论不能为空");
		}
		JSONObject account = AndrFashion.account(c);
		JSONObject m = new JSONObject(true);
		m.put("goodid", c.get("pv"));
		m.put("uname", account == null ? "游客" : text(account, "name"));
		m.put("head_pic", account == null ? "" : "avatar/" + text(account, "head_pic"));
		m.put("content", c.get("con"));
		c.server.sharedList("goodComments").add(m);
		return section("", "success");
	}

	/** Likes goods pv, or stops liking it: data "1" liked now, "0" not liked now. */
	public static JSONObject likeit(Call c) {
		if (!AndrFashion.member(c)) {
			return StandInServer.error("-2", "请先登录");
		}
		if (good(c, c.get("pv")) == null) {
			return StandInServer.error("-1", "没有这个单品");
		}
		List<String> likes = likes(c);
		synchronized (likes) {
			if (likes.remove(c.get("pv"))) {
				return section("0", "已取消喜欢");
			}
			likes.add(0, c.get("pv"));
		}
		return section("1", "已喜欢");
	}

	/** The goods the caller likes, the latest first, with their brand and counts. */
	public static JSONObject likeitList(Call c) {
		if (!AndrFashion.member(c)) {
			return StandInServer.error("-2", "请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : likes(c)) {
			JSONObject g = good(c, id);
			if (g == null) {
				continue;
			}
			JSONObject b = brand(c, g.getString("brandid"));
			JSONObject item = new JSONObject(true);
			item.put("goodid", id);
			item.put("brandid", g.getString("brandid"));
			item.put("name", b == null ? "" : text(b, "name"));
			item.put("cname", b == null ? "" : text(b, "cname"));
			item.put("androidlogo", b == null ? "" : text(b, "logo"));
			item.put("color", b == null ? "" : text(b, "color"));
			item.put("sha", firstSha(g));
			item.put("comments", String.valueOf(comments(c, id).size()));
			item.put("likes", String.valueOf(likers(c, id)));
			list.add(item);
		}
		return list.isEmpty() ? StandInServer.error("-1", "暂未喜欢任何款式") : StandInServer.ok(list);
	}

	/**
	 * Brands with shops near the caller (lat, lng), nearest first, a page (page, top) at a time: the
	 * shops of city cityid, or else of the city nearest to the caller, in circle circleid when given.
	 * With isnet=1 the brands that have a net shop instead.
	 */
	public static JSONObject brandList2(Call c) {
		final double lat = number(c.get("lat"));
		final double lng = number(c.get("lng"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (c.get("isnet").equals("1")) {
			for (Object o : c.list("brands")) {
				if ("1".equals(((JSONObject) o).getString("isNetShop"))) {
					list.add(nearbyItem(c, (JSONObject) o, ""));
				}
			}
			return StandInServer.page(c, list, 10);
		}
		String cityId = c.get("cityid");
		if (cityId.isEmpty() && c.get("circleid").isEmpty() && lat != 0 && lng != 0) {
			double best = Double.MAX_VALUE;
			for (Object o : c.list("cities")) {
				JSONObject city = (JSONObject) o;
				double d = metres(lat, lng, number(text(city, "lat")), number(text(city, "lng")));
				if (d < best) {
					best = d;
					cityId = city.getString("id");
				}
			}
		}
		// each brand once, at the distance of its nearest shop
		final Map<String, Double> nearest = new LinkedHashMap<String, Double>();
		for (Object o : c.list("shops")) {
			JSONObject s = (JSONObject) o;
			if ((cityId.isEmpty() || cityId.equals(s.getString("cityid")))
					&& (c.get("circleid").isEmpty() || c.get("circleid").equals(s.getString("circleid")))) {
				double d = lat == 0 || lng == 0 ? 0 : metres(lat, lng, number(text(s, "lat")), number(text(s, "lng")));
				nearest.merge(s.getString("brandid"), d, Math::min);
			}
		}
		List<String> ids = new ArrayList<String>(nearest.keySet());
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				return Double.compare(nearest.get(a), nearest.get(b));
			}
		});
		for (String id : ids) {
			JSONObject b = brand(c, id);
			if (b != null) {
				list.add(nearbyItem(c, b, lat == 0 || lng == 0 ? "" : String.valueOf(Math.round(nearest.get(id)))));
			}
		}
		return StandInServer.page(c, list, 10);
	}

	/** A row of the nearby list: the brand, its activity and three show pictures (its own, then its goods', round). */
	static JSONObject nearbyItem(Call c, JSONObject b, String distance) {
		JSONObject item = new JSONObject(true);
		item.put("brandid", b.getString("brandid"));
		for (String key : new String[] { "name", "cname", "color", "isNetShop", "activity" }) {
			item.put(key, text(b, key));
		}
		item.put("brand_logo", text(b, "logo"));
		item.put("distance", distance);
		List<String> pictures = new ArrayList<String>();
		pictures.add(text(b, "shows"));
		for (JSONObject g : goods(c)) {
			if (g.getString("brandid").equals(b.getString("brandid"))) {
				for (Object sha : g.getJSONArray("shas")) {
					if (!pictures.contains(sha)) {
						pictures.add((String) sha);
					}
				}
			}
		}
		JSONArray show = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject picture = new JSONObject(true);
			picture.put("sha", pictures.get(i % pictures.size()));
			show.add(picture);
		}
		item.put("show", show);
		return item;
	}

	/** Every brand as the brand lists give it, with the caller's follow state. */
	static List<JSONObject> brandItems(Call c) {
		List<String> follows = follows(c);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("brands")) {
			JSONObject b = (JSONObject) o;
			JSONObject item = new JSONObject(true);
			item.put("brandid", b.getString("brandid"));
			for (String key : new String[] { "name", "cname", "aliasname", "color" }) {
				item.put(key, text(b, key));
			}
			item.put("brand_logo", text(b, "logo"));
			item.put("follow", String.valueOf(followers(c, b)));
			item.put("lat", "");
			item.put("lng", "");
			item.put("distance", "");
			item.put("myfollow", follows.contains(b.getString("brandid")) ? "1" : "0");
			list.add(item);
		}
		return list;
	}

	/** A section whose data is a plain value. */
	static JSONObject section(String data, String des) {
		JSONObject s = StandInServer.ok(data);
		s.put("errdes", des);
		return s;
	}

	static JSONObject brand(Call c, String id) {
		for (Object o : c.list("brands")) {
			if (((JSONObject) o).getString("brandid").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static List<JSONObject> goods(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.list("goods")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	static JSONObject good(Call c, String id) {
		for (JSONObject g : goods(c)) {
			if (g.getString("id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	static String firstSha(JSONObject g) {
		JSONArray shas = g.getJSONArray("shas");
		return shas == null || shas.isEmpty() ? "" : shas.getString(0);
	}

	static List<String> follows(Call c) {
		return c.server.stateList(c.token(), "brandFollows");
	}

	static List<String> likes(Call c) {
		return c.server.stateList(c.token(), "goodLikes");
	}

	/** The data's follower count plus the tokens that follow the brand now. */
	static int followers(Call c, JSONObject b) {
		return (int) number(text(b, "follow")) + holders(c, "brandFollows", b.getString("brandid"));
	}

	static int likers(Call c, String goodId) {
		return holders(c, "goodLikes", goodId);
	}

	/** How many tokens keep id in their list of that name. */
	static int holders(Call c, String name, String id) {
		int n = 0;
		for (Map<String, Object> state : c.server.tokens.values()) {
			Object list = state.get(name);
			if (list instanceof List && ((List<?>) list).contains(id)) {
				n++;
			}
		}
		return n;
	}

	static List<JSONObject> comments(Call c, String goodId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : c.server.sharedList("goodComments")) {
			if (((JSONObject) o).getString("goodid").equals(goodId)) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	static String text(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	/** A path of this server made an address on it; other addresses stay. */
	static String url(Call c, String path) {
		return path.startsWith("/") ? c.url(path) : path;
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The online stores, a page of top (10) at a time. */
	public static JSONObject onlineStore2(Call c) {
		return StandInServer.page(c, c.list("onlineStores"), 10);
	}

	/**
	 * The physical stores of one city, found by cityid or else by its name (cname), a page at a
	 * time; "city" names the city found ("-1" for none).
	 */
	public static JSONObject solidStore2(Call c) {
		JSONObject city = Public.city(c, c.get("cityid"), c.get("cname"));
		List<Object> stores = new ArrayList<Object>();
		if (city != null) {
			for (Object o : c.list("solidStores")) {
				if (city.getString("id").equals(((JSONObject) o).getString("cityid"))) {
					stores.add(o);
				}
			}
		}
		JSONObject section = StandInServer.page(c, stores, 10);
		section.put("city", city == null ? "-1" : city.getString("name"));
		return section;
	}
}
