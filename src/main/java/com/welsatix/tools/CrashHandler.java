/*
 * Replaces the default handler for uncaught exceptions on every thread with one shared instance.
 * It logs each crash with the thread's name and id, then ends the process. getInstance followed by
 * init is what activates it.
 */
package com.welsatix.tools;

import android.content.Context;

import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.LG;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	

	/** CrashHandler实例 */
	private static class CrashHolder{
		/**
		 * Class loading creates this once, on the first getInstance call, with no explicit
		 * locking.
		 */
		static final CrashHandler crashHandler = new CrashHandler();
	}

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return CrashHolder.crashHandler;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LG.e(getClass(), "uncaughtException--->thread" + thread + " name: "
				+ thread.getName() + " id: " + thread.getId() + "exception--->"
				+ ex);
		String threadName = thread.getName();
		if ("main".equals(threadName)) {
			LG.e(getClass(), "在主线程的崩溃！");
		} else {
			LG.e(getClass(), "在子线程中崩溃!");
		}
		AppManager.getAppManager().finishActivity();
		// Ends the process with status 0. The previous default handler is not kept, so it is never
		// called.
		System.exit(0);
	}
}
