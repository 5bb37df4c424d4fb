// Stand-in for the Baidu search SDK: one route from start to end, as a list of steps; not the
// vendor's code.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<T> steps;

	protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = new ArrayList<T>(steps);
	}

	public List<T> getAllStep() {
		return steps;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	/** Metres: the sum of the steps. */
	public int getDistance() {
		int d = 0;
		for (T step : steps) {
			d += step.getDistance();
		}
		return d;
	}

	/** Seconds: the sum of the steps. */
	public int getDuration() {
		int d = 0;
		for (T step : steps) {
			d += step.getDuration();
		}
		return d;
	}
}
