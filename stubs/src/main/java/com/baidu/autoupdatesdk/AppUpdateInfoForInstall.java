// Stand-in for the Baidu auto-update SDK: an update already downloaded; not the vendor's code.
package com.baidu.autoupdatesdk;

/** A package already downloaded; this stand-in never reports one. */
public class AppUpdateInfoForInstall {

	private final String installPath;

	public AppUpdateInfoForInstall(String installPath) {
		this.installPath = installPath;
	}

	public String getInstallPath() {
		return installPath;
	}
}
