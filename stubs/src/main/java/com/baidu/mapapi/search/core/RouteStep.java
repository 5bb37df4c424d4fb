// Stand-in for the Baidu search SDK: one step of a route line; not the vendor's code.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteStep {

	private final RouteNode entrance;
	private final RouteNode exit;
	private final String instructions;
	private final int distance;
	private final int duration;

	/** distance in metres, duration in seconds. */
	public RouteStep(RouteNode entrance, RouteNode exit, String instructions, int distance,
			int duration) {
		this.entrance = entrance;
		this.exit = exit;
		this.instructions = instructions;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getEntrance() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	/** The points the step passes: its entrance and its exit. */
	public List<LatLng> getWayPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(entrance.getLocation());
		points.add(exit.getLocation());
		return points;
	}
}
