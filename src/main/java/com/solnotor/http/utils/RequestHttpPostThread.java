/*
 * Sends a multipart POST on its own thread and hands the buffered response to a
 * RequestHttpListener. run() builds the multipart body from paramsList, executes it and reads a
 * 200 body into memory. It then calls sendMsg with the bytes, or with no bytes and an error code
 * on failure. The connection manager is shut down once the callbacks return. Bundles carry the
 * URL, action, error code, customTag and, on success, DATA_ARR.
 */
package com.solnotor.http.utils;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class RequestHttpPostThread extends Thread {

	private RequestHttpListener requestHttpListener;

	private String urlPath;

	private int requestTime;

	private int connectTime;

	private int customTag;

	private int errorType;

	private DefaultHttpClient httpClient;

	/**
	 * Only StringBody or FileBody values reach the request. The list reference is kept and read
	 * when run() executes, so changes made before start() are sent.
	 */
	private ArrayList<KeyValue<String, Object>> paramsList;

	public RequestHttpPostThread(RequestHttpListener requestHttpListener,
			String urlPath, ArrayList<KeyValue<String, Object>> paramsList) {
		this.requestHttpListener = null;
		this.urlPath = null;
		requestTime = 15000;
		connectTime = 15000;
		customTag = -1;
		errorType = HttpConst.ERROR_NO;
		httpClient = new DefaultHttpClient();
		this.paramsList = null;
		this.requestHttpListener = requestHttpListener;
		this.urlPath = urlPath;
		this.paramsList = paramsList;
	}

	public RequestHttpListener getRequestHttpListener() {
		return requestHttpListener;
	}

	public void setRequestHttpListener(
			RequestHttpListener requestHttpListener) {
		this.requestHttpListener = requestHttpListener;
	}

	public CookieStore getCookieStore() {
		return httpClient != null ? httpClient.getCookieStore() : null;
	}

	public void setCookieStore(CookieStore cookiestore) {
		if (httpClient != null)
			httpClient.setCookieStore(cookiestore);
	}

	public void run() {
		try {
			// Unlike the GET classes, this class uses connectTime as the connection timeout and
			// requestTime as the socket read timeout.
			httpClient.getParams().setParameter("http.connection.timeout",
					Integer.valueOf(connectTime));
			httpClient.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(requestTime));
			// A null or malformed urlPath makes this constructor throw an unchecked exception,
			// which is reported as ERROR_OTHER.
			HttpPost httpost = new HttpPost(urlPath);
			MultipartEntity reqEntity = new MultipartEntity();
			KeyValue<String, Object> keyValue;
			String key;
			Object value;
			// A null list yields an empty multipart body. Entries whose value is neither
			// StringBody nor FileBody are skipped without notice, so a plain String value is never
			// sent.
			if (paramsList != null) {
				for (Iterator<KeyValue<String, Object>> iterator = paramsList
						.iterator(); iterator.hasNext();) {
					keyValue = iterator.next();
					key = keyValue.getKey();
					value = keyValue.getValue();
					if (value instanceof StringBody)
						reqEntity.addPart(key, (StringBody) value);
					else if (value instanceof FileBody)
						reqEntity.addPart(key, (FileBody) value);
				}
			}
			httpost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpost);
			int requestCode = response.getStatusLine().getStatusCode();
			switch (requestCode) {
			case 200:
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					InputStream in = resEntity.getContent();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						byte bytes[] = new byte[1024];
						int len = 0;
						while ((len = in.read(bytes)) != -1) {
							out.write(bytes, 0, len);
						}
						out.flush();
						out.close();
					} finally {
						in.close();
					}
					// Logs the whole response to standard output, decoded as UTF-8, before the raw
					// bytes are delivered.
					System.out.println("回复-------->" + new String(out.toByteArray(), "utf-8"));
					sendMsg(HttpConst.ACTION_SUCCESS, out.toByteArray());
					// consumeContent runs only after the listener returns; the content stream was
					// already closed above.
					resEntity.consumeContent();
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
			// Timeouts are caught ahead of IOException, their superclass, so they report
			// ERROR_TIME_OUT.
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
		} finally {
			// Runs after every outcome, so the client cannot be used once run() returns; reuse
			// needs a new instance.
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
			if (datas != null)
				bundle.putByteArray(HttpConst.DATA_ARR, datas);
			Message msg = new Message();
			msg.setData(bundle);
			requestHttpListener.requestHttp(msg);
		}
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

	/**
	 * The tag must be set before start() to appear as CUSTOM_TAG in the callbacks.
	 */
	public void setTag(int customTag) {
		this.customTag = customTag;
	}
}
