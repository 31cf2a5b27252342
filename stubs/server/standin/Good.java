package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;

/** Good.*: goods related to one goods item. */
public class Good {

	/**
	 * The other goods with the same tag, or else of the same brand, as goodid; none answers the
	 * no-data error.
	 */
	public static JSONObject goodRelated(Call c) {
		JSONObject g = AndrBrand.good(c, c.get("goodid"));
		if (g == null) {
			return StandInServer.error("-1", "没有这个单品");
		}
		String tag = c.get("tag").isEmpty() ? AndrBrand.text(g, "tag") : c.get("tag");
		List<JSONObject> sameTag = new ArrayList<JSONObject>();
		List<JSONObject> sameBrand = new ArrayList<JSONObject>();
		for (JSONObject o : AndrBrand.goods(c)) {
			if (o.getString("id").equals(g.getString("id"))) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("id", o.getString("id"));
			item.put("brandid", o.getString("brandid"));
			item.put("imgurl", AndrBrand.firstSha(o));
			if (!tag.isEmpty() && tag.equals(AndrBrand.text(o, "tag"))) {
				sameTag.add(item);
			} else if (o.getString("brandid").equals(g.getString("brandid"))) {
				sameBrand.add(item);
			}
		}
		List<JSONObject> list = sameTag.isEmpty() ? sameBrand : sameTag;
		return list.isEmpty() ? StandInServer.error("-1", "no data") : StandInServer.ok(list);
	}
}
