/*
 * Keeps one lazily created instance that holds the screen's DisplayMetrics, filled in by open()
 * from the application's resources; until open() runs, the metrics field is null.
 */
package com.solnotor.disply.utils;

import android.app.Application;
import android.util.DisplayMetrics;

/** Holds the screen metrics, taken once the main screen opens. */
public class DisplayManager {

	private static DisplayManager instance;

	private DisplayMetrics metrics;

	private DisplayManager() {
	}

	public static synchronized DisplayManager getInstance() {
		if (instance == null) {
			instance = new DisplayManager();
		}
		return instance;
	}

	public void open(Application application) {
		metrics = application.getResources().getDisplayMetrics();
	}
}
