// Stand-in for the Baidu search SDK: route planning that builds a route from the given start
// and end, delivered on the main thread; not the vendor's code.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

/**
 * Each search answers one route line: the straight way from start to end cut into 2 to 5 equal
 * steps (one more per 500 m), each step saying the mode and its length, with durations from a
 * fixed speed per mode. A missing start or end (or a transit search without a city) answers
 * RESULT_NOT_FOUND; equal start and end answer ST_EN_TOO_NEAR.
 */
public class RoutePlanSearch {

	private static final int DRIVING = 0;
	private static final int WALKING = 1;
	private static final int TRANSIT = 2;
	private static final String[] MODE_NAMES = { "驾车", "步行", "乘公交" };
	/** Metres per second. */
	private static final double[] SPEEDS = { 8.3, 1.2, 5.5 };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (destroyed || option == null) {
			return false;
		}
		ERRORNO error = check(option.from, option.to, true);
		List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		if (error == ERRORNO.NO_ERROR) {
			List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
			for (Leg leg : legs(option.from.location, option.to.location, DRIVING)) {
				steps.add(new DrivingRouteLine.DrivingStep(leg.entrance, leg.exit, leg.text, leg.distance, leg.duration));
			}
			lines.add(new DrivingRouteLine(node(option.from), node(option.to), steps));
		}
		final DrivingRouteResult result = new DrivingRouteResult(error, lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (destroyed || option == null) {
			return false;
		}
		ERRORNO error = check(option.from, option.to, true);
		List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		if (error == ERRORNO.NO_ERROR) {
			List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
			for (Leg leg : legs(option.from.location, option.to.location, WALKING)) {
				steps.add(new WalkingRouteLine.WalkingStep(leg.entrance, leg.exit, leg.text, leg.distance, leg.duration));
			}
			lines.add(new WalkingRouteLine(node(option.from), node(option.to), steps));
		}
		final WalkingRouteResult result = new WalkingRouteResult(error, lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		if (destroyed || option == null) {
			return false;
		}
		boolean hasCity = option.city != null && option.city.trim().length() > 0;
		ERRORNO error = check(option.from, option.to, hasCity);
		List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
		if (error == ERRORNO.NO_ERROR) {
			List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
			for (Leg leg : legs(option.from.location, option.to.location, TRANSIT)) {
				steps.add(new TransitRouteLine.TransitStep(leg.entrance, leg.exit, leg.text, leg.distance, leg.duration));
			}
			lines.add(new TransitRouteLine(node(option.from), node(option.to), steps));
		}
		final TransitRouteResult result = new TransitRouteResult(error, lines);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private static ERRORNO check(PlanNode from, PlanNode to, boolean ok) {
		if (!ok || from == null || to == null || from.location == null || to.location == null) {
			return ERRORNO.RESULT_NOT_FOUND;
		}
		if (from.location.equals(to.location)) {
			return ERRORNO.ST_EN_TOO_NEAR;
		}
		return ERRORNO.NO_ERROR;
	}

	private static RouteNode node(PlanNode plan) {
		return new RouteNode(plan.location);
	}

	/** One step of the straight way, before it is typed by mode. */
	private static class Leg {
		RouteNode entrance;
		RouteNode exit;
		String text;
		int distance;
		int duration;
	}

	/**
	 * The Baidu SDK gets its routes along real roads from its online service, but this one cuts
	 * the straight segment into equal legs. For example, 1234 m gives n = 1234 / 500 + 1 = 3 legs
	 * of 411, 411 and 412 m, with the rounding remainder going to the last leg.
	 */
	private static List<Leg> legs(LatLng start, LatLng end, int mode) {
		int total = (int) Math.round(distance(start, end));
		int n = Math.max(2, Math.min(5, total / 500 + 1));
		List<Leg> legs = new ArrayList<Leg>();
		int done = 0;
		for (int i = 0; i < n; i++) {
			Leg leg = new Leg();
			leg.entrance = new RouteNode(between(start, end, i / (double) n));
			leg.exit = new RouteNode(between(start, end, (i + 1) / (double) n));
			leg.distance = i == n - 1 ? total - done : total / n;
			done += leg.distance;
			// Each duration comes from the fixed speed of the mode, not from the route service's
			// own data as in the Baidu SDK. For example, a 411 m driving leg takes round(411 /
			// 8.3) = 50 s.
			leg.duration = (int) Math.round(leg.distance / SPEEDS[mode]);
			leg.text = MODE_NAMES[mode] + leg.distance + "米" + (i == n - 1 ? "，到达终点" : "");
			legs.add(leg);
		}
		return legs;
	}

	private static LatLng between(LatLng a, LatLng b, double f) {
		if (f <= 0) {
			return a;
		}
		if (f >= 1) {
			return b;
		}
		return new LatLng(a.latitude + (b.latitude - a.latitude) * f,
				a.longitude + (b.longitude - a.longitude) * f);
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
