// Stand-in for the Juhe data SDK initialiser: remembers the application context and reads the app's openid meta-data; not the vendor's code.
package com.thinkland.sdk.android;

import android.content.Context;
import android.util.Log;

public class JuheSDKInitializer {

	public static void initialize(Context context) {
		JuheData.setContext(context);
		if (JuheData.getMetaData(context, JuheData.META_OPENID) == null) {
			Log.w("JuheSDK", "manifest meta-data " + JuheData.META_OPENID + " is missing");
		}
	}
}
