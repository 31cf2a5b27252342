package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Call;

/** AndrBrand.*: brands, goods and the home shop window. */
public class AndrBrand {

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
