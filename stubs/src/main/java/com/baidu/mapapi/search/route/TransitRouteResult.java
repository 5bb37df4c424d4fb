// Stand-in for the Baidu search SDK: a transit route answer; not the vendor's code.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

	private final List<TransitRouteLine> lines;

	TransitRouteResult(ERRORNO error, List<TransitRouteLine> lines) {
		this.error = error;
		this.lines = lines != null ? lines : new ArrayList<TransitRouteLine>();
	}

	/** Empty on error. */
	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}
}
