// Stand-in for the Baidu map SDK: a camera change; not the vendor's code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Either a new centre (zoom kept) or a whole new status. */
public final class MapStatusUpdate {

	private final LatLng center;
	private final MapStatus status;

	MapStatusUpdate(LatLng center, MapStatus status) {
		this.center = center;
		this.status = status;
	}

	/** The status after applying this change to current. */
	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			LatLng target = status.target != null ? status.target : current.target;
			return new MapStatus(target, status.zoom);
		}
		if (center != null) {
			return new MapStatus(center, current.zoom);
		}
		return current;
	}
}
