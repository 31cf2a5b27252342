package standin;

import com.alibaba.fastjson.JSONObject;

import standin.StandInServer.Call;

/** The legacy mod=..&act=.. calls, each as Legacy.mod_act. */
public class Legacy {

	/**
	 * The trend article page (HTML) for pv = "articleId|widthPx": title, pictures scaled to the
	 * width, body, and the caller's favourite and vote state.
	 */
	public static String fashion_article_info(Call c) {
		String pv = c.get("pv");
		int bar = pv.indexOf('|');
		JSONObject a = AndrFashion.article(c, bar < 0 ? pv : pv.substring(0, bar));
		int width = 320;
		try {
			width = Integer.parseInt(pv.substring(bar + 1));
		} catch (RuntimeException e) {
			// no width given: the default
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=" + width + "\">");
		if (a == null) {
			return html.append("<title>文章不存在</title></head><body><p>文章不存在</p></body></html>").toString();
		}
		html.append("<title>").append(StandInServer.xml(a.getString("title"))).append("</title></head><body>");
		html.append("<h1>").append(StandInServer.xml(a.getString("title"))).append("</h1>");
		for (String pic : AndrFashion.pics(a)) {
			html.append("<img src=\"/thumb.php?url=").append(pic).append("&amp;w=").append(width).append("&amp;h=").append(width)
					.append("\" width=\"100%\">");
		}
		html.append("<p>").append(StandInServer.xml(a.getString("body"))).append("</p>");
		boolean favor = c.server.stateList(c.token(), "favors").contains(a.getString("id"));
		boolean voted = c.server.stateList(c.token(), "votes").contains(a.getString("id"));
		html.append("<p id=\"state\">").append(favor ? "已收藏" : "未收藏").append(" · ").append(voted ? "已投票" : "未投票")
				.append("</p></body></html>");
		return html.toString();
	}

	/**
	 * The user's position after a sign-in, pv = "lng|lat": kept for the token; 1 when kept, -1 for
	 * no token, 0 for no position.
	 */
	public static String lbs_loc(Call c) {
		if (c.token().isEmpty()) {
			return StandInServer.yms("-1", "not logged in", "");
		}
		String[] lngLat = c.get("pv").split("\\|");
		if (lngLat.length != 2) {
			return StandInServer.yms("0", "no position", "");
		}
		c.server.state(c.token()).put("position", lngLat[1] + "," + lngLat[0]);
		return StandInServer.yms("1", "ok", "");
	}

	/**
	 * A push receipt: pv is the id of the pushed message; the receipts are kept for the token.
	 */
	public static String push_pushBack(Call c) {
		if (c.get("pv").isEmpty()) {
			return StandInServer.yms("0", "no message id", "");
		}
		c.server.stateList(c.token(), "pushBacks").add(c.get("pv"));
		return StandInServer.yms("1", "", "");
	}
}
