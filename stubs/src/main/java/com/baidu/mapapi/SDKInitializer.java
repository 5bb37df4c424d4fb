// Stand-in for the Baidu map SDK: initialisation; not the vendor's code.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static boolean initialized;

	/** Nothing to load: only records that it was called. */
	public static void initialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
