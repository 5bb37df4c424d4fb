// Stand-in for the Baidu search SDK: a transit route; not the vendor's code.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	public static class TransitStep extends RouteStep {
		TransitStep(RouteNode entrance, RouteNode exit, String instructions, int distance, int duration) {
			super(entrance, exit, instructions, distance, duration);
		}
	}

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
		super(starting, terminal, steps);
	}
}
