/*
 * Robolectric shadow replacing Geocoder.getFromLocation for tests that enable it. On every call it
 * rereads stubs/server/data.json from the working directory. It then picks the listed city with
 * the smallest distance in plain degrees, below 1.0. The result is that city's name as the
 * locality, with the asked coordinates, or an empty list when no city is close enough.
 */
package com.welmemex;

import android.location.Address;
import android.location.Geocoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform Geocoder for tests: a place is in the nearest city of the server stand-in's data
 * (stubs/server/data.json "cities" with their lat/lng), within about 100 km; elsewhere no address.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws java.io.IOException {
		List<Address> found = new ArrayList<Address>();
		JSONObject nearest = null;
		// Only cities under one degree away count. For example, 31.23,121.47 lies about 0.004 from
		// a city at 31.230,121.474.
		double best = 1.0;
		for (Object o : JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"))
				.getJSONArray("cities")) {
			JSONObject city = (JSONObject) o;
			// Latitude and longitude differences are weighed alike, as a flat distance in degrees.
			double d = Math.hypot(city.getDoubleValue("lat") - latitude, city.getDoubleValue("lng") - longitude);
			if (d < best) {
				best = d;
				nearest = city;
			}
		}
		// With no city under the limit the list stays empty, as for a place with no address.
		if (nearest != null) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(nearest.getString("name"));
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			found.add(address);
		}
		return found;
	}
}
