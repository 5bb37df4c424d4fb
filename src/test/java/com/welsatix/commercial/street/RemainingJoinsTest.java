/*
 * Robolectric tests of three app entry paths, each run against the stub backend that setUp starts:
 * the first-start guide page, opening a push notification, and restarting push after boot. The
 * guide test starts the app twice and relies on the guide flag saved by the first start. The boot
 * test drives the setting screen's push switch and then calls AutoLoginReceiver directly with a
 * boot-completed intent.
 */
package com.welsatix.commercial.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welsatix.database.SharedPrefUtils;
import com.welsatix.jpush.NoticeActivity;
import com.welsatix.support.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class RemainingJoinsTest {
	@Before
	public void setUp() {
		AppDriver.startBackend();
	}

	@Test
	public void firstStartShowsTheHomeGuideOnce() {
		AppDriver.startApp();
		assertTrue(AppDriver.guide instanceof GuidePageActivity);
		assertTrue(AppDriver.guide.isFinishing());
		assertFalse(SharedPrefUtils.getGuidePage(RuntimeEnvironment.getApplication()));
		// The guide flag was saved false by the first start, so this second start opens no guide
		// and AppDriver.guide is expected to be null.
		AppDriver.startApp();
		assertNull(AppDriver.guide);
	}

	@Test
	public void anOpenedPushNotificationShowsItsNotice() {
		// Package and category are both the app's own package name, so the opened-notification
		// broadcast is addressed to this app only; its alert text is what the notice screen must
		// show.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, "今晚八点观音桥商家满减");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		Activity notice = AppDriver.follow();
		assertTrue(notice instanceof NoticeActivity);
		assertEquals("今晚八点观音桥商家满减", ((TextView) notice.findViewById(R.id.noticeView)).getText().toString());
	}

	@Test
	public void afterBootPushRestartsOnlyWhenTheSettingIsOn() {
		AppDriver.startApp();
		Activity set = AppDriver.launch(FragmentCheckActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentCheckActivity.class)
				.putExtra("FragmentCheckKey", FragmentCheckActivity.activityTag.SETTING.ordinal()));
		// The first click turns the push setting off, so push is stopped and a boot leaves it
		// stopped.
		set.findViewById(R.id.pushLayout).performClick();
		assertTrue(JPushInterface.isPushStopped(set));
		new com.welsatix.jpush.AutoLoginReceiver().onReceive(set, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(JPushInterface.isPushStopped(set));
		set.findViewById(R.id.pushLayout).performClick();
		// Push is stopped by hand after the setting is turned back on, so the final assertion can
		// only pass if the boot receiver restarts it.
		JPushInterface.stopPush(set);
		new com.welsatix.jpush.AutoLoginReceiver().onReceive(set, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(JPushInterface.isPushStopped(set));
	}
}
