// Stand-in for the Baidu map demo's overlay helpers: what the three route overlays share; not
// the vendor's code.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/** Draws a route line as a start marker, a terminal marker and one polyline through its steps. */
abstract class RouteOverlay extends OverlayManager {

	private RouteLine<?> line;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	void setLine(RouteLine<?> line) {
		this.line = line;
	}

	/** Icon of the start marker; null means the default icon. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the terminal marker; null means the default icon. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null) {
			return options;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (RouteStep step : line.getAllStep()) {
			for (LatLng p : step.getWayPoints()) {
				if (points.isEmpty() || !points.get(points.size() - 1).equals(p)) {
					points.add(p);
				}
			}
		}
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points));
		}
		if (line.getStarting() != null && line.getStarting().getLocation() != null) {
			options.add(new MarkerOptions().position(line.getStarting().getLocation())
					.icon(orDefault(getStartMarker())).zIndex(10).title("起点"));
		}
		if (line.getTerminal() != null && line.getTerminal().getLocation() != null) {
			options.add(new MarkerOptions().position(line.getTerminal().getLocation())
					.icon(orDefault(getTerminalMarker())).zIndex(10).title("终点"));
		}
		return options;
	}

	/** Route markers do nothing when tapped. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	private static BitmapDescriptor orDefault(BitmapDescriptor icon) {
		return icon != null ? icon : BitmapDescriptorFactory.defaultMarker();
	}
}
