// Stand-in for the Baidu map SDK: a line on the map (drawn by the route overlays); not the
// vendor's code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> points;
	private final int color;
	private final int width;

	Polyline(List<LatLng> points, int color, int width) {
		this.points = new ArrayList<LatLng>(points);
		this.color = color;
		this.width = width;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}
