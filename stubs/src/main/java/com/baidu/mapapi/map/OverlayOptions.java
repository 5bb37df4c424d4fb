// Stand-in for the Baidu map SDK: a description of an overlay to add; not the vendor's code.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	OverlayOptions() {
	}

	abstract Overlay createOverlay();
}
