/*
 * Callback through which each request class delivers its result Message.
 */
package com.solnotor.http.utils;

import android.os.Message;

public interface RequestHttpListener {

	public abstract void requestHttp(Message msg);

}
