// Stand-in for the Baidu search SDK: a driving route answer; not the vendor's code.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> lines;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> lines) {
		this.error = error;
		this.lines = lines != null ? lines : new ArrayList<DrivingRouteLine>();
	}

	/** Empty on error. */
	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
