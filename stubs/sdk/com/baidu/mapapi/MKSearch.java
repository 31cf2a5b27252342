package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK (a search service that cannot be had here). It answers through
 * its listener on the main thread: a reverse geocoding asks the platform's android.location.Geocoder
 * for the city at the point; a route search makes one plan straight from the first node to the
 * second, with its length and compass direction (a node without a point, or at 0,0 where an
 * unknown position sits, finds nothing). It knows no transit lines, so a transit plan is the walk.
 */
public class MKSearch {
	/** the codes the listener gets: found, network failed, nothing found */
	private static final int OK = 0, ERROR_NETWORK = 2, ERROR_NOT_FOUND = 100;

	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Geocoder geocoder;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.geocoder = new Geocoder(manager.application, Locale.CHINA);
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				int error = ERROR_NOT_FOUND;
				try {
					List<Address> found = geocoder.getFromLocation(point.getLatitudeE6() / 1E6,
							point.getLongitudeE6() / 1E6, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						// a city directly under the state (北京市) has no locality of its own
						String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
						if (city != null) {
							// Only the city is set here; the Baidu SDK's answer also holds the
							// full address and its other parts.
							info = new MKAddrInfo();
							info.addressComponents.city = city;
							error = OK;
						}
					}
				} catch (Exception e) {
					error = ERROR_NETWORK;
				}
				final MKAddrInfo result = info;
				final int code = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, code);
					}
				});
			}
		}.start();
		return 0;
	}

	/**
	 * Ignores the policy here; in the Baidu SDK it sets what transit searches favour, such as
	 * least time or fewest transfers.
	 */
	public int setTransitPolicy(int policy) {
		return 0;
	}

	/**
	 * Ignores the policy here; in the Baidu SDK it sets what driving searches favour, such as
	 * least time or shortest distance.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		final MKRoute walk = route(start, end, "步行");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (walk == null) {
					listener.onGetTransitRouteResult(null, ERROR_NOT_FOUND);
					return;
				}
				MKTransitRoutePlan plan = new MKTransitRoutePlan("步行" + walk.getDistance() + "米", walk.getDistance(),
						Collections.<MKLine> emptyList(), Collections.singletonList(walk));
				listener.onGetTransitRouteResult(new MKTransitRouteResult(start, end, Collections.singletonList(plan)), OK);
			}
		});
		return 0;
	}

	/**
	 * The city names are ignored here; the Baidu SDK uses them to place nodes given by name.
	 */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute drive = route(start, end, "行驶");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (drive == null) {
					listener.onGetDrivingRouteResult(null, ERROR_NOT_FOUND);
					return;
				}
				MKRoutePlan plan = new MKRoutePlan(Collections.singletonList(drive), drive.getDistance());
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, Collections.singletonList(plan)), OK);
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute walk = route(start, end, "步行");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (walk == null) {
					listener.onGetWalkingRouteResult(null, ERROR_NOT_FOUND);
					return;
				}
				MKRoutePlan plan = new MKRoutePlan(Collections.singletonList(walk), walk.getDistance());
				listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, Collections.singletonList(plan)), OK);
			}
		});
		return 0;
	}

	/** The straight way from start to end, or null when a node has no point. */
	private static MKRoute route(MKPlanNode start, MKPlanNode end, String verb) {
		if (!known(start) || !known(end)) {
			return null;
		}
		float[] results = new float[2];
		Location.distanceBetween(start.pt.getLatitudeE6() / 1E6, start.pt.getLongitudeE6() / 1E6,
				end.pt.getLatitudeE6() / 1E6, end.pt.getLongitudeE6() / 1E6, results);
		int distance = Math.round(results[0]);
		String direction = DIRECTIONS[(int) Math.floor(((results[1] + 360 + 22.5) % 360) / 45)];
		List<MKStep> steps = Arrays.asList(
				new MKStep(start.pt, "从起点向" + direction + verb + distance + "米"),
				new MKStep(end.pt, "到达终点"));
		return new MKRoute(steps, distance);
	}

	private static boolean known(MKPlanNode node) {
		return node != null && node.pt != null && (node.pt.getLatitudeE6() != 0 || node.pt.getLongitudeE6() != 0);
	}
}
