// Stand-in for the Baidu map SDK: options for a map view made in code; not the vendor's code.
package com.baidu.mapapi.map;

/** Only the start status is used; nothing is drawn, so the type and control switches do nothing. */
public class BaiduMapOptions {

	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.mapStatus = status;
		return this;
	}

	public BaiduMapOptions mapType(int type) {
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
		return this;
	}
}
