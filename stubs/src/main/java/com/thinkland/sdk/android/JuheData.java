// Stand-in for the Juhe data SDK request API: sends the request itself over HTTP (HttpURLConnection) to the URL it is given, on a background executor, and calls back on the main thread; not the vendor's code.
package com.thinkland.sdk.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.FinalHttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class JuheData {

	public static final String GET = "GET";
	public static final String POST = "POST";

	/** Manifest meta-data with the account's openid; its value is sent as key when the caller gave none. */
	static final String META_OPENID = "com.thinkland.juheapi.openid";

	private static final int TIMEOUT = 15 * 1000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "JuheData #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private static Context appContext;
	private static final List<Request> running = new ArrayList<Request>();

	static synchronized void setContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Sends params to url with method (GET: as the query string; POST: as a form body) and reports the
	 * answer to callBack on the main thread. did (the Juhe data id) is not needed to reach the URL.
	 */
	public static void executeWithAPI(Context context, int did, String url, String method, Parameters params,
			final DataCallBack callBack) {
		Context ctx = context != null ? context : appContext;
		final Parameters p = params == null ? new Parameters() : params;
		if (!p.contains("key") && ctx != null) {
			String key = getMetaData(ctx, META_OPENID);
			if (key != null) {
				p.add("key", key);
			}
		}
		final boolean post = POST.equalsIgnoreCase(method);
		final String target = url;
		final Request request = new Request(context);
		synchronized (running) {
			running.add(request);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				Throwable error = null;
				try {
					String query = p.toQueryString();
					String address = target;
					if (!post && query.length() > 0) {
						address = target + (target.indexOf('?') >= 0 ? "&" : "?") + query;
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					try {
						conn.setConnectTimeout(TIMEOUT);
						conn.setReadTimeout(TIMEOUT);
						conn.setUseCaches(false);
						if (post) {
							byte[] data = query.getBytes("UTF-8");
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded; charset=UTF-8");
							conn.setFixedLengthStreamingMode(data.length);
							OutputStream out = conn.getOutputStream();
							out.write(data);
							out.close();
						}
						code = conn.getResponseCode();
						InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
						body = in == null ? "" : new String(FinalHttp.readAll(in), "UTF-8");
						if (code / 100 != 2) {
							error = new IOException("HTTP " + code);
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					error = e;
				} catch (RuntimeException e) {
					error = e;
				}
				final int status = code;
				final String response = body != null ? body : (error == null ? "" : String.valueOf(error.getMessage()));
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						synchronized (running) {
							running.remove(request);
						}
						if (request.cancelled || callBack == null) {
							return;
						}
						if (failure == null) {
							callBack.onSuccess(status, response);
						} else {
							callBack.onFailure(status, response, failure);
						}
						callBack.onFinish();
					}
				});
			}
		});
	}

	/** The requests started with this context get no callback any more. */
	public static void cancelRequests(Context context) {
		synchronized (running) {
			for (Request r : running) {
				if (r.context == context) {
					r.cancelled = true;
				}
			}
		}
	}

	static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta == null ? null : meta.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static class Request {
		final Context context;
		volatile boolean cancelled;

		Request(Context context) {
			this.context = context;
		}
	}
}
