package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Call;

/**
 * AndrBrand.*: brands and their shops from the data's "brands", "shops" and "goods". Distances are
 * metres from the caller's lat/lng ("" when the caller sends no position).
 */
public class AndrBrand {

	/**
	 * Brands with shops near the caller, nearest first, by page: the shops of city "cityid" (or
	 * else of the city nearest to lat/lng), of circle "circleid" when given. With isnet=1 the
	 * brands that have a net shop instead.
	 */
	public static JSONObject brandList2(Call c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (c.get("isnet").equals("1")) {
			for (Object o : c.list("brands")) {
				JSONObject brand = (JSONObject) o;
				if ("1".equals(brand.getString("isNetShop"))) {
					list.add(brandItem(c, brand, ""));
				}
			}
			return StandInServer.page(c, list, 10);
		}
		String cityId = c.get("cityid");
		if (cityId.isEmpty() && c.get("circleid").isEmpty()) {
			cityId = nearestCityId(c);
		}
		Map<String, Double> nearest = new LinkedHashMap<String, Double>();
		for (Object o : c.list("shops")) {
			JSONObject shop = (JSONObject) o;
			if ((cityId.isEmpty() || cityId.equals(shop.getString("cityid")))
					&& (c.get("circleid").isEmpty() || c.get("circleid").equals(shop.getString("circleid")))) {
				double d = distance(c, shop);
				nearest.merge(shop.getString("brandid"), d, Math::min);
			}
		}
		List<Map.Entry<String, Double>> byDistance = new ArrayList<Map.Entry<String, Double>>(nearest.entrySet());
		byDistance.sort(Map.Entry.comparingByValue());
		for (Map.Entry<String, Double> e : byDistance) {
			JSONObject brand = brand(c, e.getKey());
			if (brand != null) {
				list.add(brandItem(c, brand, e.getValue() < 0 ? "" : String.valueOf(Math.round(e.getValue()))));
			}
		}
		return StandInServer.page(c, list, 10);
	}

	/** The shops of brand "pv", nearest first. */
	public static JSONObject brandShops(Call c) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (Object o : c.list("shops")) {
			JSONObject shop = (JSONObject) o;
			if (shop.getString("brandid").equals(c.get("pv"))) {
				shops.add(shop);
			}
		}
		shops.sort(Comparator.comparingDouble(s -> distance(c, s)));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject shop : shops) {
			JSONObject item = new JSONObject(true);
			for (String key : new String[] { "name", "fullname", "lat", "lng", "street", "streetnumber", "contactphone" }) {
				item.put(key, shop.getString(key) == null ? "" : shop.getString(key));
			}
			double d = distance(c, shop);
			item.put("distance", d < 0 ? "" : String.valueOf(Math.round(d)));
			list.add(item);
		}
		return StandInServer.ok(list);
	}

	/** A brand row: names, logo, colour, net shop flag, activity and three show pictures. */
	private static JSONObject brandItem(Call c, JSONObject brand, String distance) {
		JSONObject item = new JSONObject(true);
		item.put("brandid", brand.getString("brandid"));
		item.put("name", brand.getString("name"));
		item.put("cname", brand.getString("cname"));
		item.put("brand_logo", brand.getString("logo"));
		item.put("color", brand.getString("color"));
		item.put("isNetShop", brand.getString("isNetShop"));
		item.put("distance", distance);
		item.put("activity", brand.getString("activity") == null ? "" : brand.getString("activity"));
		// the brand's show picture and its goods' pictures, taken round until there are three
		Set<String> pictures = new LinkedHashSet<String>();
		pictures.add(brand.getString("shows"));
		for (Object o : c.list("goods")) {
			JSONObject good = (JSONObject) o;
			if (good.getString("brandid").equals(brand.getString("brandid"))) {
				for (Object sha : good.getJSONArray("shas")) {
					pictures.add((String) sha);
				}
			}
		}
		List<String> shas = new ArrayList<String>(pictures);
		List<JSONObject> show = new ArrayList<JSONObject>();
		for (int i = 0; i < 3; i++) {
			JSONObject picture = new JSONObject(true);
			picture.put("sha", shas.get(i % shas.size()));
			show.add(picture);
		}
		item.put("show", show);
		return item;
	}

	private static JSONObject brand(Call c, String brandId) {
		for (Object o : c.list("brands")) {
			if (((JSONObject) o).getString("brandid").equals(brandId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The id of the city whose centre is nearest to the caller; "" when it sends no position. */
	private static String nearestCityId(Call c) {
		String id = "";
		double best = Double.MAX_VALUE;
		for (Object o : c.list("cities")) {
			JSONObject city = (JSONObject) o;
			double d = distance(c, city);
			if (d >= 0 && d < best) {
				best = d;
				id = city.getString("id");
			}
		}
		return id;
	}

	/** Metres from the caller's lat/lng to the place's; -1 when the caller sends no position. */
	static double distance(Call c, JSONObject place) {
		double lat, lng;
		try {
			lat = Double.parseDouble(c.get("lat"));
			lng = Double.parseDouble(c.get("lng"));
		} catch (NumberFormatException e) {
			return -1;
		}
		if (lat == 0 && lng == 0) {
			return -1;
		}
		double lat2 = Double.parseDouble(place.getString("lat"));
		double lng2 = Double.parseDouble(place.getString("lng"));
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
