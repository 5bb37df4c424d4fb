// Stand-in for the Baidu search SDK: a walking route; not the vendor's code.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

	public static class WalkingStep extends RouteStep {
		WalkingStep(RouteNode entrance, RouteNode exit, String instructions, int distance, int duration) {
			super(entrance, exit, instructions, distance, duration);
		}
	}

	WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps) {
		super(starting, terminal, steps);
	}
}
