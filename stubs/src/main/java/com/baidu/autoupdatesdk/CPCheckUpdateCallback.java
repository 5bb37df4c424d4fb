// Stand-in for the Baidu auto-update SDK: update-check callback; not the vendor's code.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

	/** Both null: no new version. */
	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
