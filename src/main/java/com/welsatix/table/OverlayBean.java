/*
 * Holds one map marker through plain getters and setters: where it sits, the name and address
 * shown for it, and which icon type to draw.
 */
package com.welsatix.table;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图标注点: 位置、名称、地址和图标类型(map_icon 1 用 icon_gcoding_a, 其它用 icon_gcoding_b)
 */
public class OverlayBean {

	/**
	 * Taken as given; this bean converts no coordinates and checks nothing for null.
	 */
	private LatLng point = null;
	private String company = null;
	private String address = null;
	private int map_icon = 0;

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getMap_icon() {
		return map_icon;
	}

	public void setMap_icon(int map_icon) {
		this.map_icon = map_icon;
	}
}
