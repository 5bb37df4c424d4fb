// Stand-in for the Baidu map SDK: screen <-> coordinate conversion; not the vendor's code.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * A flat projection around the camera: the centre of the view is the camera target, and one
 * degree is 256 * 2^zoom / 360 pixels on both axes (y grows southwards).
 */
public class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng point) {
		double scale = pixelsPerDegree();
		double x = width / 2.0 + (point.longitude - status.target.longitude) * scale;
		double y = height / 2.0 - (point.latitude - status.target.latitude) * scale;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double scale = pixelsPerDegree();
		double lng = status.target.longitude + (point.x - width / 2.0) / scale;
		double lat = status.target.latitude - (point.y - height / 2.0) / scale;
		return new LatLng(lat, lng);
	}
}
