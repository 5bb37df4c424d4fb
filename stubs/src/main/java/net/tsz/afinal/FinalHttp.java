// Stand-in for afinal's FinalHttp: real HTTP with HttpURLConnection on a background executor, callbacks on the main thread; not the vendor's code.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request's callback first gets onStart on the main thread. The request then runs on a shared
 * pool of four daemon threads and is retried on I/O error up to the configured count. Its result
 * is posted back to the main thread. afinal's FinalHttp sends through Apache HttpClient instead.
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private String charset = "UTF-8";
	private int timeout = 15 * 1000;
	private int retryCount = 0;

	public FinalHttp() {
	}

	/** Charset of the sent parameters and of the reply body. */
	public void configCharset(String charSet) {
		if (charSet != null && charSet.trim().length() > 0) {
			this.charset = charSet;
		}
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		if (timeout > 0) {
			this.timeout = timeout;
		}
	}

	/** How many more times a request is tried when no answer could be had (I/O error). */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = Math.max(0, count);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("GET", getUrlWithQueryString(url, params, charset), null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, params == null ? new AjaxParams() : params, callBack);
	}

	/** url with the text parameters appended as a UTF-8 query string (files are not shown). */
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		return getUrlWithQueryString(url, params, "UTF-8");
	}

	private static String getUrlWithQueryString(String url, AjaxParams params, String charset) {
		if (params == null) {
			return url;
		}
		String query = params.getParamString(charset);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	@SuppressWarnings("unchecked")
	private void send(final String method, final String url, final AjaxParams params,
			final AjaxCallBack<? extends Object> cb) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		final Handler main = new Handler(Looper.getMainLooper());
		final String reqCharset = charset;
		final int reqTimeout = timeout;
		final int reqRetry = retryCount;
		if (callBack != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Exception last = null;
				try {
					for (int attempt = 0; attempt <= reqRetry; attempt++) {
						try {
							execute(method, url, params, reqCharset, reqTimeout, callBack, main);
							return;
						} catch (IOException e) {
							last = e;
						}
					}
				} catch (RuntimeException e) {
					last = e;
				}
				final Exception error = last;
				if (callBack != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, 0, String.valueOf(error.getMessage()));
						}
					});
				}
			}
		});
	}

	/** One try. Throws IOException only when no answer was had (so the caller may retry). */
	private static void execute(String method, String url, AjaxParams params, String charset, int timeout,
			final AjaxCallBack<Object> callBack, Handler main) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				if (params.hasFiles()) {
					writeMultipart(conn, params, charset);
				} else {
					byte[] body = params.getParamString(charset).getBytes(charset);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=" + charset);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			final int code = conn.getResponseCode();
			boolean ok = code / 100 == 2;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			final long total = conn.getContentLength();
			byte[] data = in == null ? new byte[0] : readAll(in);
			final String body = new String(data, charset);
			if (callBack == null) {
				return;
			}
			if (ok) {
				final long read = data.length;
				main.post(new Runnable() {
					@Override
					public void run() {
						// onLoading comes only once, after the whole body has been read, with
						// current equal to the body length and total -1 when the server gave no
						// length. afinal's FinalHttp can instead report progress while the body is
						// still being read.
						callBack.onLoading(total, read);
						callBack.onSuccess(body);
					}
				});
			} else {
				final String msg = body.length() > 0 ? body : conn.getResponseMessage();
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new IOException("HTTP " + code), code, msg);
					}
				});
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, AjaxParams params, String charset)
			throws IOException {
		String boundary = "----FinalHttp" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(16 * 1024);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			out.write(("--" + boundary + "\r\n").getBytes(charset));
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n").getBytes(charset));
			out.write(("Content-Type: text/plain; charset=" + charset + "\r\n\r\n").getBytes(charset));
			out.write(e.getValue().getBytes(charset));
			out.write("\r\n".getBytes(charset));
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			out.write(("--" + boundary + "\r\n").getBytes(charset));
			out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\n").getBytes(charset));
			out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(charset));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8 * 1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		out.close();
	}

	/** The whole stream, closed after; FinalBitmap and the Juhe stand-in read with it too. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
