package com.solnotor.android.utils;

import android.util.Log;

/**
 * Log shortcuts: the tag is the simple name of the calling class (its full name for anonymous
 * classes, whose simple name is empty). A null message is logged as "null".
 */
public class LG {

	public static void e(Class<?> clazz, String msg) {
		Log.e(tag(clazz), String.valueOf(msg));
	}

	public static void i(Class<?> clazz, String msg) {
		Log.i(tag(clazz), String.valueOf(msg));
	}

	private static String tag(Class<?> clazz) {
		if (clazz == null) {
			return "LG";
		}
		String name = clazz.getSimpleName();
		return name.length() > 0 ? name : clazz.getName();
	}
}
