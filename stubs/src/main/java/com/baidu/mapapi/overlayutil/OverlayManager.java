// Stand-in for the Baidu map demo's overlay helpers: puts a group of overlays on a BaiduMap and
// takes them off again; not the vendor's code.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap mBaiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	/** What addToMap puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** Replaces this group's overlays on the map with fresh ones from getOverlayOptions. */
	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(mBaiduMap.addOverlay(options));
		}
	}

	public final void removeFromMap() {
		for (Overlay o : overlays) {
			o.remove();
		}
		overlays.clear();
	}

	/**
	 * Centres the camera on the box around this group's markers and lines, with the largest zoom
	 * at which the box spans at most about 512 pixels (zoom 3 to 19).
	 */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				points.add(((Marker) o).getPosition());
			} else if (o instanceof Polyline) {
				points.addAll(((Polyline) o).getPoints());
			}
		}
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(maxLat - minLat, maxLng - minLng);
		float zoom = 19;
		if (span > 0) {
			zoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(720 / span) / Math.log(2))));
		}
		LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		MapStatus status = new MapStatus.Builder().target(center).zoom(zoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
	}
}
