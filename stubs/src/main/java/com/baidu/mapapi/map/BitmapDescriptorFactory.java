// Stand-in for the Baidu map SDK: makes BitmapDescriptors; not the vendor's code.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	/** Keeps the view itself; nothing is drawn. */
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}

	/** The SDK's own default marker icon (no resource, no view). */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(0, null);
	}
}
