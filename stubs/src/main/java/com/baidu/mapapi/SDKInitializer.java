// Stand-in for the Baidu map SDK: initialisation; not the vendor's code.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Nothing to load. */
	public static void initialize(Context context) {
	}
}
