// Stand-in for the ShareSDK entry point: sign-in and share services are not rebuilt, so there is nothing to start or
// stop; not the vendor's code.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
