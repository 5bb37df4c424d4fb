package com.solnotor.android.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Stack of the app's open activities, newest on top. Activities add themselves when created but
 * never remove themselves, so entries that are already finishing or destroyed (closed by the
 * system back key, or by finish()) are dropped before every operation: finishActivity() then
 * always closes the screen the user sees.
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		purge();
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/** Finishes the current (top) activity that is still alive. */
	public synchronized void finishActivity() {
		purge();
		if (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		purge();
	}

	/** Finishes every open activity of the given class. */
	public synchronized void finishActivity(Class<?> clazz) {
		purge();
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(clazz)) {
				it.remove();
				activity.finish();
			}
		}
	}

	public synchronized void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	private void purge() {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.isFinishing() || activity.isDestroyed()) {
				it.remove();
			}
		}
	}
}
