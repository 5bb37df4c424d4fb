/*
 * Runs one HTTP GET on its own thread, buffers the whole response body in memory and delivers it
 * to a RequestHttpListener. The second constructor appends the parameter list to the URL as a
 * query string. run() calls httpClientGetData, which sends the request and reports through
 * sendMsg, and then shuts down the client's connection manager. Each callback Bundle carries the
 * final URL, the action and error codes and customTag, plus the body bytes on success.
 */
package com.solnotor.http.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * http的get请求thread
 */
public class RequestHttpGetThread extends Thread {

	private RequestHttpListener requestHttpListener;

	private String urlPath;

	private String requestMethod;

	private int requestTime;

	private int connectTime;

	private int errorType;

	private DefaultHttpClient httpClient;

	/**
	 * Returned in every callback as CUSTOM_TAG so that one listener can tell several requests
	 * apart; -1 means no tag was set.
	 */
	private int customTag;

	public RequestHttpGetThread(RequestHttpListener requestHttpListener,
			String urlPath) {
		requestMethod = "GET";
		requestTime = 15000;
		connectTime = 15000;
		errorType = HttpConst.ERROR_NO;
		customTag = -1;
		httpClient = new DefaultHttpClient();
		this.requestHttpListener = requestHttpListener;
		this.urlPath = urlPath;
	}

	public RequestHttpGetThread(RequestHttpListener requestHttpListener,
			String urlPath, ArrayList<KeyValue<String, Object>> paramsList) {
		requestMethod = "GET";
		requestTime = 15000;
		connectTime = 15000;
		errorType = HttpConst.ERROR_NO;
		customTag = -1;
		httpClient = new DefaultHttpClient();
		this.requestHttpListener = requestHttpListener;
		this.urlPath = urlPath + "?";
		KeyValue<String, Object> values;
		for (Iterator<KeyValue<String, Object>> iterator = paramsList.iterator(); iterator
				.hasNext(); this.urlPath = this.urlPath + values.getKey() + "="
				+ Uri.encode(values.getValue().toString()) + "&")
			values = iterator.next();

	}

	public CookieStore getCookieStore() {
		return httpClient != null ? httpClient.getCookieStore() : null;
	}

	public void setCookieStore(CookieStore cookiestore) {
		if (httpClient != null)
			httpClient.setCookieStore(cookiestore);
	}

	private void httpClientGetData() {
		try {
			// A malformed or null urlPath throws here, and the generic catch reports it as
			// ERROR_OTHER.
			URI uri = new URI(urlPath);
			HttpGet get = new HttpGet(uri);
			// requestTime becomes the connection timeout and connectTime the socket read timeout.
			httpClient.getParams().setParameter("http.connection.timeout",
					Integer.valueOf(requestTime));
			httpClient.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(connectTime));
			HttpResponse httpresponse = httpClient.execute(get);
			HttpEntity entity = httpresponse.getEntity();
			int requestCode = httpresponse.getStatusLine().getStatusCode();
			switch (requestCode) {
			case 200:
				if (entity != null) {
					InputStream in = entity.getContent();
					try {
					// The entire body is held in memory and delivered as one byte array, whereas
					// RequestFileRunnable streams its body to disk.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte bytes[] = new byte[1024];
					int len = 0;
					while ((len = in.read(bytes)) != -1)
						out.write(bytes, 0, len);
					out.flush();
					// The listener receives the bytes before the stream is closed. Closing a
					// ByteArrayOutputStream has no effect, so the array stays valid.
					sendMsg(HttpConst.ACTION_SUCCESS, out.toByteArray());
					out.close();
					} finally {
						in.close();
					}
				} else {
					sendMsg(HttpConst.ACTION_FAIL, null);
				}
				break;

			default:
				Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
						+ "  Request Lose--------------------->" + requestCode);
				errorType = HttpConst.ERROE_RESPONSE;
				sendMsg(HttpConst.ACTION_FAIL, null);
				break;
			}
		} catch (SocketTimeoutException se) {
			// SocketTimeoutException must be caught before IOException, its superclass, so that it
			// is reported as ERROR_TIME_OUT.
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  SocketTimeoutException--------------------->" + se.toString());
			errorType = HttpConst.ERROR_TIME_OUT;
			sendMsg(HttpConst.ACTION_FAIL, null);
		} catch (IOException e) {
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  IOException--------------------->" + e.toString());
			errorType = HttpConst.ERROR_IO;
			sendMsg(HttpConst.ACTION_FAIL, null);
		} catch (Exception e) {
			Log.e(HttpConst.HTTP_LOG, getClass().getSimpleName()
					+ "  Exception--------------------->" + e.toString());
			errorType = HttpConst.ERROR_OTHER;
			sendMsg(HttpConst.ACTION_FAIL, null);
		}
	}

	public void run() {
		// No Runnable is passed to the Thread constructor, so super.run() does nothing; the
		// request itself runs below.
		super.run();
		try {
			httpClientGetData();
		} finally {
			// Shutting down the connection manager in finally releases the connection on every
			// outcome, after all callbacks have returned. The client cannot serve another request
			// afterwards.
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void sendMsg(int action, byte datas[]) {
		if (requestHttpListener != null) {
			Bundle bundle = new Bundle();
			bundle.putString(HttpConst.FILE_URL, urlPath);
			bundle.putInt(HttpConst.ACTION_RESULT, action);
			bundle.putInt(HttpConst.ERROR_TYPE, errorType);
			bundle.putInt(HttpConst.CUSTOM_TAG, customTag);
			// DATA_ARR is present only on success, so listeners must check ACTION_RESULT before
			// reading it.
			if (datas != null)
				bundle.putByteArray(HttpConst.DATA_ARR, datas);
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
		return urlPath;
	}

	/**
	 * Replaces the full URL, discarding any query string the constructor built.
	 */
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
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

	public int getTag() {
		return customTag;
	}

	public void setTag(int customTag) {
		this.customTag = customTag;
	}

}
