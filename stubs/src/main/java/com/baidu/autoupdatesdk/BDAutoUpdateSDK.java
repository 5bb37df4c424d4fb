// Stand-in for the Baidu auto-update SDK: there is no update server, so every check answers
// "no new version"; not the vendor's code.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

	/** Calls back on the main thread with (null, null): no new version, nothing downloaded. */
	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCheckUpdateCallback(null, null);
			}
		});
	}

	/** Nothing to download: does nothing and calls nothing back. */
	public static void cpUpdateDownload(Context context, AppUpdateInfo info,
			CPUpdateDownloadCallback callback) {
	}

	/** Nothing to install: does nothing. */
	public static void cpUpdateInstall(Context context, String apkPath) {
	}
}
