// Stand-in for the Baidu auto-update SDK: an update already downloaded; not the vendor's code.
package com.baidu.autoupdatesdk;

/** The stand-in never has one; the constructor is for a test that drives the callback. */
public class AppUpdateInfoForInstall {

	private final String installPath;

	public AppUpdateInfoForInstall(String installPath) {
		this.installPath = installPath;
	}

	public String getInstallPath() {
		return installPath;
	}
}
