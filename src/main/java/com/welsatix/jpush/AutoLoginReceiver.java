/*
 * On boot completion, reads the PUSH_NOTICE flag from the CityOnline settings store, with true as
 * the default, keeps it in C.pushNotice, and when it is set restarts and initializes JPush.
 */
package com.welsatix.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.welsatix.constdata.C;
import com.solnotor.algorithm.utils.DES;
import com.solnotor.data.utils.DataSP;

public class AutoLoginReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LILINQ","开机启动------->");
		// Only the boot-completed action does any work; every other action is ignored.
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// 开机自动连接jpush
			DataSP setting = new DataSP(context, "CityOnline", new DES(C.DES_KEY));
			C.pushNotice = setting.getBValue("PUSH_NOTICE", true);
			if (C.pushNotice == true) {
				 // Push is stopped, then resumed, then initialized, in that order.
				 JPushInterface.stopPush(context);
				 JPushInterface.resumePush(context);
				JPushInterface.init(context);
			}
		}
	}

}
