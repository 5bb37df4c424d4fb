// Stand-in for the JPush client API: no push server can be reached, so it only keeps the per-process push state (stopped) that the app switches; not the vendor's code.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	/** Broadcast sent when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** Intent extra: the notification's text. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** Intent extra: the notification's title. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	private static final String TAG = "JPushInterface";
	private static boolean debugMode = false;
	private static boolean stopped = false;

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		log("init, stopped=" + stopped);
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
		log("stopPush");
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
		log("resumePush");
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
