// Stand-in for the ShareSDK entry point: sign-in and share services are not rebuilt, so it only records whether the SDK was started; not the vendor's code.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static boolean started = false;

	public static synchronized void initSDK(Context context) {
		started = true;
	}

	public static synchronized void stopSDK(Context context) {
		started = false;
	}

	/** Whether initSDK was called and stopSDK not since (for tests). */
	public static synchronized boolean isStarted() {
		return started;
	}
}
