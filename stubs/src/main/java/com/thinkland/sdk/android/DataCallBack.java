// Stand-in for the Juhe data SDK's request callback (called on the main thread); not the vendor's code.
package com.thinkland.sdk.android;

public interface DataCallBack {

	/** A 2xx answer: its status code and body. */
	void onSuccess(int statusCode, String responseString);

	/** Any other answer (statusCode is the HTTP code and responseString its body) or no answer (statusCode 0). */
	void onFailure(int statusCode, String responseString, Throwable throwable);

	/** After onSuccess or onFailure. */
	void onFinish();
}
