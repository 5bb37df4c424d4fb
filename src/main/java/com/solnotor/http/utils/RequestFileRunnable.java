/*
 * Downloads one URL to a local file with an Apache HttpClient GET and reports each stage to a
 * RequestHttpListener. run() does the whole download synchronously on whatever thread runs it.
 * httpClientGetData streams the body to disk and calls sendMsg, which copies the progress
 * counters, error code, URL and path into a Bundle and hands it to the listener. The listener sees
 * ACTION_TRANSFER messages while bytes arrive and an ACTION_SUCCESS or ACTION_FAIL when the
 * request ends.
 */
package com.solnotor.http.utils;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestFileRunnable implements Runnable {

	private RequestHttpListener requestHttpListener;

	private String fileUrl;

	private String filePath;

	private long currentLength;

	/**
	 * Length declared by the response entity. HttpEntity reports a negative value when the length
	 * is unknown, so listeners cannot assume it is positive.
	 */
	private long totalLength;

	private String requestMethod;

	private int requestTime;

	private int connectTime;

	/**
	 * Starts as ERROR_NO and is changed only in the failure branches, so a 200 response with no
	 * entity reports ACTION_FAIL together with ERROR_NO.
	 */
	private int errorType;

	private DefaultHttpClient httpClient;

	public RequestFileRunnable(RequestHttpListener requestHttpListener,
			String fileUrl, String filePath) {
		this.requestHttpListener = null;
		this.fileUrl = "";
		this.filePath = "";
		currentLength = 0;
		totalLength = 0;
		requestMethod = "GET";
		requestTime = 15000;
		connectTime = 15000;
		errorType = HttpConst.ERROR_NO;
		httpClient = new DefaultHttpClient();
		this.requestHttpListener = requestHttpListener;
		this.fileUrl = fileUrl;
		this.filePath = filePath;
		currentLength = 0;
		totalLength = 0;
	}

	/**
	 * Lets a caller take this client's cookies and pass them to another request's setCookieStore
	 * before that request runs, so both requests share a session.
	 */
	public CookieStore getCookieStore() {
		return httpClient != null ? httpClient.getCookieStore() : null;
	}

	public void setCookieStore(CookieStore cookiestore) {
		if (httpClient != null)
			httpClient.setCookieStore(cookiestore);
	}

	private void httpClientGetData() {
		try {
			// A malformed or null fileUrl throws here with an exception that is not an
			// IOException, so the generic catch reports it as ERROR_OTHER.
			URI uri = new URI(fileUrl);
			HttpGet get = new HttpGet(uri);
			// requestTime is applied as the connection-establishment timeout and connectTime as
			// the socket read timeout, both in milliseconds.
			httpClient.getParams().setParameter("http.connection.timeout",
					Integer.valueOf(requestTime));
			httpClient.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(connectTime));
			HttpResponse httpresponse = httpClient.execute(get);
			HttpEntity entity = httpresponse.getEntity();
			int requestCode = httpresponse.getStatusLine().getStatusCode();
			// Only status 200 counts as success; any other code, including other 2xx codes, ends
			// in ACTION_FAIL with ERROE_RESPONSE.
			switch (requestCode) {
			case 200:
				if (entity != null) {
					InputStream in = entity.getContent();
					// The nested finally blocks close the file before the network stream, even
					// when a read or write throws. A failure partway through leaves the partly
					// written file on disk.
					try {
						FileOutputStream out = new FileOutputStream(filePath);
						try {
							byte bytes[] = new byte[1024];
							int len = 0;
							currentLength = 0;
							totalLength = entity.getContentLength();
							// Each read moves up to 1024 bytes and triggers one ACTION_TRANSFER,
							// so a 2500-byte body produces at least three progress messages, the
							// last with CURRENT_LENGTH 2500.
							while ((len = in.read(bytes)) != -1) {
								out.write(bytes, 0, len);
								currentLength += len;
								sendMsg(HttpConst.ACTION_TRANSFER);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
					sendMsg(HttpConst.ACTION_SUCCESS);
				} else {
					sendMsg(HttpConst.ACTION_FAIL);
				}
				break;

			default:
				Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
						+ "  Request Lose--------------------->" + requestCode);
				errorType = HttpConst.ERROE_RESPONSE;
				sendMsg(HttpConst.ACTION_FAIL);
				break;
			}
		} catch (SocketTimeoutException se) {
			// This catch must stay ahead of the IOException one, because SocketTimeoutException is
			// a subclass of IOException and would otherwise be reported as ERROR_IO.
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  SocketTimeoutException--------------------->" + se.toString());
			errorType = HttpConst.ERROR_TIME_OUT;
			sendMsg(HttpConst.ACTION_FAIL);
		} catch (IOException e) {
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  IOException--------------------->" + e.toString());
			errorType = HttpConst.ERROR_IO;
			sendMsg(HttpConst.ACTION_FAIL);
		} catch (Exception e) {
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  Exception--------------------->" + e.toString());
			errorType = HttpConst.ERROR_OTHER;
			sendMsg(HttpConst.ACTION_FAIL);
		}
	}

	public void run() {
		httpClientGetData();
	}

	/**
	 * Runs on the downloading thread itself. The Message goes straight to the listener rather than
	 * being posted to a Handler, so a listener that touches the UI must switch threads itself.
	 */
	private void sendMsg(int action) {
		if (requestHttpListener != null) {
			Bundle bundle = new Bundle();
			bundle.putInt(HttpConst.ACTION_RESULT, action);
			bundle.putInt(HttpConst.ERROR_TYPE, errorType);
			bundle.putString(HttpConst.FILE_PATH, filePath);
			bundle.putString(HttpConst.FILE_URL, fileUrl);
			bundle.putLong(HttpConst.CURRENT_LENGTH, currentLength);
			bundle.putLong(HttpConst.TOTAL_LENGTH, totalLength);
			Message msg = new Message();
			msg.setData(bundle);
			requestHttpListener.requestHttp(msg);
		}
	}

	public RequestHttpListener getRequestHttpListener() {
		return requestHttpListener;
	}

	public void setRequestHttpListener(
			RequestHttpListener requestHttpListener) {
		this.requestHttpListener = requestHttpListener;
	}

	public String getUrlPath() {
		return fileUrl;
	}

	public void setUrlPath(String urlPath) {
		fileUrl = urlPath;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public int getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(int requestTime) {
		this.requestTime = requestTime;
	}

	public int getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(int connectTime) {
		this.connectTime = connectTime;
	}
}
