/*
 * Forwards an opened JPush notification to NoticeActivity, carrying over every extra of the
 * broadcast; broadcasts with any other action are ignored.
 */
package com.welsatix.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush reports an opened notification here; its notice is shown in NoticeActivity.
 */
public class NoticeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent notice = new Intent(context, NoticeActivity.class);
			notice.putExtras(intent.getExtras());
			// Required because a receiver's context is not an activity, so the start needs a task
			// of its own.
			notice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notice);
		}
	}
}
