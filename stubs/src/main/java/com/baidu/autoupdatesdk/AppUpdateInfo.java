// Stand-in for the Baidu auto-update SDK: a newer version on offer; not the vendor's code.
package com.baidu.autoupdatesdk;

/** A newer version, as the setting names it, and its download size. */
public class AppUpdateInfo {

	private final String appVersionName;
	private final String appChangeLog;
	private final long appSize;

	public AppUpdateInfo(String appVersionName, String appChangeLog, long appSize) {
		this.appVersionName = appVersionName;
		this.appChangeLog = appChangeLog;
		this.appSize = appSize;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getAppChangeLog() {
		return appChangeLog;
	}

	/** Bytes. */
	public long getAppSize() {
		return appSize;
	}
}
