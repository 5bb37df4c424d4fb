// Stand-in for the Baidu search SDK: a walking route answer; not the vendor's code.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> lines;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> lines) {
		this.error = error;
		this.lines = lines != null ? lines : new ArrayList<WalkingRouteLine>();
	}

	/** Empty on error. */
	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}
}
