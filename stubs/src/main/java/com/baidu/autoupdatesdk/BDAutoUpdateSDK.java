// Stand-in for the Baidu auto-update SDK; not the vendor's code. The latest version is a setting, as the location
// stand-in's fix is: system property baidu.autoupdate.version (unset: nothing newer than the app) with its change
// log in baidu.autoupdate.log. The package downloads from baidu.autoupdate.url, by default the backend
// replacement's app_gateway/app/update.apk, and is installed through the system's package installer.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {

	/**
	 * Calls back on the main thread with the newer version and its download size, or with (null, null) when the
	 * setting names no version newer than the app's (or its package can't be reached).
	 */
	public static void cpUpdateCheck(final Context context, final CPCheckUpdateCallback callback) {
		if (callback == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		final String latest = System.getProperty("baidu.autoupdate.version");
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUpdateInfo info = null;
				if (latest != null && newer(latest, versionName(context))) {
					try {
						HttpURLConnection c = open();
						long size = c.getContentLengthLong();
						c.getInputStream().close();
						info = new AppUpdateInfo(latest, System.getProperty("baidu.autoupdate.log", ""), size);
					} catch (IOException e) {
						info = null;
					}
				}
				final AppUpdateInfo found = info;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onCheckUpdateCallback(found, null);
					}
				});
			}
		}).start();
	}

	/** Downloads the package into the app's cache, reporting start, each new percent, then the file or the failure. */
	public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
			final CPUpdateDownloadCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		callback.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(context.getCacheDir(), "update-" + info.getAppVersionName() + ".apk");
				try {
					HttpURLConnection c = open();
					final long size = c.getContentLengthLong();
					long got = 0;
					int shown = -1;
					try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							got += n;
							final int percent = size > 0 ? (int) (got * 100 / size) : 0;
							final long received = got;
							if (percent != shown) {
								shown = percent;
								main.post(new Runnable() {
									@Override
									public void run() {
										callback.onPercent(percent, received, size);
									}
								});
							}
						}
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onDownloadComplete(apk.getPath());
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(e, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/** Hands the package file to the system's installer. */
	public static void cpUpdateInstall(Context context, String apkPath) {
		context.startActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static HttpURLConnection open() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(
				System.getProperty("baidu.autoupdate.url", "http://api.example/app_gateway/app/update.apk")).openConnection();
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + c.getResponseCode());
		}
		return c;
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Dotted versions compared number by number: 1.10 is newer than 1.9, and 1.0.1 than 1.0. */
	static boolean newer(String latest, String current) {
		String[] a = latest.trim().split("\\.");
		String[] b = current == null ? new String[0] : current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
