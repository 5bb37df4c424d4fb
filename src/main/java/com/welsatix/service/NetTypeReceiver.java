package com.welsatix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnotor.android.utils.LG;

/**
 * Network state: checkNet answers whether a connection is up; between openNetTypeReceiver
 * (splash) and closeNetTypeReceiver (main screen closing) the app listens to connectivity
 * changes and logs them.
 */
public class NetTypeReceiver extends BroadcastReceiver {

	private static NetTypeReceiver receiver = null;

	/** True when the active network is connected. */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Starts listening; a second call while listening does nothing. */
	public static synchronized void openNetTypeReceiver(Context context) {
		if (receiver == null) {
			receiver = new NetTypeReceiver();
			context.getApplicationContext().registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/** Stops listening, if listening. */
	public static synchronized void closeNetTypeReceiver(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LG.i(getClass(), "network " + (checkNet(context) ? "connected" : "disconnected"));
	}
}
