// Stand-in for the Baidu map SDK: an icon for markers and info windows. It holds its source
// (a resource id or a view) instead of a rendered bitmap; not the vendor's code.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable id given to fromResource, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view given to fromView, or null. */
	public View getView() {
		return view;
	}
}
