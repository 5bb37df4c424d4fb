// Stand-in for the Baidu map SDK: something placed on a BaiduMap; not the vendor's code.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap map;

	Overlay() {
	}

	/** Takes the overlay off its map. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
