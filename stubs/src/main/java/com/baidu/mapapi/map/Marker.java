// Stand-in for the Baidu map SDK: a marker on the map; not the vendor's code.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	Marker(LatLng position, BitmapDescriptor icon, String title) {
		this.position = position;
		this.icon = icon;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Marker[" + title + " @ " + position + "]";
	}
}
