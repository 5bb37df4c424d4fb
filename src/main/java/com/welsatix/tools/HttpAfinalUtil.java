/*
 * Sends GET and POST requests through afinal's FinalHttp and turns each reply into a success or
 * failure callback. Both request methods build a fresh FinalHttp with two retries and UTF-8, then
 * unwrap a JSON envelope. When its "status" is "1", the "data" string goes to onSuccess; otherwise
 * the "error_desc" string goes to onFailure. GetDataArrayOrObject builds on HttpGet to pull one
 * key out of that data and convert it. isJsonString decides whether a reply or error message is
 * handled as JSON.
 */
package com.welsatix.tools;

import android.util.Log;

import com.solnotor.android.utils.BaseUtils;
import com.solnotor.android.utils.LG;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAfinalUtil {
	/**
	 * Retry count passed to configRequestExecutionRetryCount on every request.
	 */
	public static final int CONFIGREQUEST = 2;
	public static final String CONFIGCHAR = "UTF-8";

	public static void HttpGet(String url, final HttpGetCallback callBack) {
		HttpGet(url, null, callBack);
	}

	/**
	 * get 请求
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public static void HttpGet(String url, AjaxParams params,
			final HttpGetCallback callBack) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(CONFIGREQUEST);
		finalHttp.configCharset(CONFIGCHAR);
		// A null params is swapped for an empty AjaxParams, so callers may pass null; the
		// two-argument overload relies on this.
		finalHttp.get(url, params==null?new AjaxParams():params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				if (callBack != null) {
					callBack.onLoading(count, current);
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (isJsonString(t)) {
					// Only a status that JSONParser returns as the string "1" counts as success.
					// Any other value, such as "0", is logged and its error_desc is reported
					// instead.
					if (JSONParser.getStringFromJsonString("status", t)
							.equals("1")) {
						if (callBack != null) {
							callBack.onSuccess(JSONParser
									.getStringFromJsonString("data", t));
						}
					} else {
						LG.e(getClass(),
								String.valueOf(JSONParser.getStringFromJsonString(
										"error_desc", t)));
						if (callBack != null) {
							callBack.onFailure(JSONParser
									.getStringFromJsonString("error_desc", t));
						}
					}
				} else {
					// A reply that is neither a JSON object nor an array never reaches the caller;
					// a fixed server-data error text replaces it.
					if (callBack != null) {
						callBack.onFailure("服务器数据错误!");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A transport failure whose message is itself JSON is passed through raw, without
				// unwrapping. Any other message is replaced by the fixed error text, and the error
				// number and Throwable are not forwarded.
				if (isJsonString(strMsg)) {
					if (callBack != null) {
						callBack.onFailure(strMsg);
					}
				} else {
					if (callBack != null) {
						callBack.onFailure("服务器数据错误!");
					}
				}
			}
		});
	}

	/**
	 * post 请求
	 * @param url
	 * @param params
	 * @param callBack
	 */
	public static void HttpPost(String url, AjaxParams params,
			final HttpPostCallback callBack) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(CONFIGREQUEST);
		finalHttp.configCharset(CONFIGCHAR);
		// Same envelope handling as HttpGet; only the HTTP method differs.
		finalHttp.post(url, params==null?new AjaxParams():params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						if (callBack != null) {
							callBack.onLoading(count, current);
						}
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (isJsonString(t)) {
							if (JSONParser.getStringFromJsonString("status", t).equals("1")) {
								if (callBack != null) {
									callBack.onSuccess(JSONParser
											.getStringFromJsonString("data", t));
								}
							} else {
								LG.e(getClass(),
										String.valueOf(JSONParser
														.getStringFromJsonString(
																"error_desc",
																t)));
								if (callBack != null) {
									callBack.onFailure(JSONParser
											.getStringFromJsonString(
													"error_desc", t));
								}
							}
						} else if (callBack != null) {
							callBack.onFailure("服务器数据错误!");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (isJsonString(strMsg)) {
							if (callBack != null) {
								callBack.onFailure(strMsg);
							}
						} else {
							if (callBack != null) {
								callBack.onFailure("服务器数据错误!");
							}
						}
					}
				});
	}

	/**
	 * get 请求
	 * @param url
	 * @param params
	 * @param arrayKey
	 * @param cl
	 * @param callBack
	 */
	public static void GetDataArrayOrObject(String url, AjaxParams params,
			final String arrayKey, final Class<?> cl,
			final GetDataCallback callBack) {
		// Reads arrayKey from the "data" string and converts it with JSON2Array into cl. If that
		// value is empty, onFailure is called with the fixed server-data error text.
		HttpAfinalUtil.HttpGet(url, params, new HttpGetCallback() {

			@Override
			public void onSuccess(String dataMsg) {
				String array = JSONParser.getStringFromJsonString(arrayKey,
						dataMsg);
				if (callBack != null && BaseUtils.IsNotEmpty(array)) {
					callBack.onSuccess(JSONParser.JSON2Array(array, cl));
				} else if (callBack != null) {
					callBack.onFailure("服务器数据错误!");
				}
			}

			@Override
			public void onStart() {
				if (callBack != null) {
					callBack.onStart();
				}
			}

			// GetDataCallback has no progress method, so loading updates are dropped here.
			@Override
			public void onLoading(long count, long current) {

			}

			// Failures from HttpGet, whether the server's error_desc or the fixed text, are
			// forwarded unchanged.
			@Override
			public void onFailure(String failMsg) {
				if (callBack != null) {
					callBack.onFailure(failMsg);
				}
			}
		});
	}

	/**
	 * HttpGetCallback and HttpPostCallback declare the same four methods. onSuccess receives the
	 * envelope's "data" string, not the full body.
	 */
	public interface HttpGetCallback {
		void onStart();

		void onSuccess(String dataMsg);

		void onFailure(String failMsg);

		void onLoading(long count, long current);
	}

	/**
	 * onSuccess receives whatever JSON2Array returns for the requested class.
	 */
	public interface GetDataCallback {
		void onStart();

		void onSuccess(Object object);

		void onFailure(String failMsg);
	}

	public interface HttpPostCallback {
		void onStart();

		void onSuccess(String dataMsg);

		void onFailure(String failMsg);

		void onLoading(long count, long current);
	}

	/**
	 * Tries a JSON object first and falls back to an array. So "{}" and "[1,2]" both give true,
	 * while "abc" and an empty string give false.
	 */
	public static boolean isJsonString(String str) {
		boolean result = false;
		try {
			try {
				new JSONObject(str);
				result = true;
			} catch (JSONException e) {
				try {
					new JSONArray(str);
					result=true;
				} catch (JSONException e1) {
					System.out.println("非法的JSON字符串 =>" + str);
					result=false;
				}
			}
		} catch (Throwable e) {
			// any other failure (e.g. null input) counts as not JSON
		}
		// Every call logs its result under the tag "result".
		Log.i("result", "isJsonString = "+result);
		return result;
	}
}
