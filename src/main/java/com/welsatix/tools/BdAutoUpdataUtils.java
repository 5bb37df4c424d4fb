/*
 * Runs an app-update check through BDAutoUpdateSDK and reacts to its answer. Check starts the
 * request with the stored Context, and MyCPCheckUpdateCallback then does one of three things. It
 * installs a package the SDK has already downloaded, or it logs the new version name and change
 * log, or it logs that there is no update. UpdateDownloadCallback logs download progress and
 * installs the APK when its download completes.
 */
package com.welsatix.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

public class BdAutoUpdataUtils {
	private Context context;

	public BdAutoUpdataUtils(Context context) {
		super();
		this.context = context;
	}
	
	
	/** 检查更新 **/
	public void Check() {
		BDAutoUpdateSDK.cpUpdateCheck(context, new MyCPCheckUpdateCallback());
	}

	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info,
				AppUpdateInfoForInstall infoForInstall) {
			// A non-empty install path means the new package is already on the device, so it is
			// installed at once. info is still read here for the log line.
			if (infoForInstall != null
					&& !TextUtils.isEmpty(infoForInstall.getInstallPath())){
				Log.i("result", " "+info.getAppVersionName()+"\n"+info.getAppChangeLog());
				BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(),
						infoForInstall.getInstallPath());
			}
			else if(info!=null){
				Log.i("result", info.getAppVersionName()+"\n"+info.getAppChangeLog());
			}else {
				Log.i("result", "no update ");
			}
		}
	}

	private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

		@Override
		public void onDownloadComplete(String apkPath) {
			BDAutoUpdateSDK.cpUpdateInstall(context.getApplicationContext(),
					apkPath);
		}

		@Override
		public void onStart() {
			Log.i("result", "Download onStart ");

		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			Log.i("result", "Download onPercent " + percent + "%");
		}

		@Override
		public void onFail(Throwable error, String content) {
			Log.i("result", "Download onFail " + content);
		}

		@Override
		public void onStop() {
			Log.i("result", "Download onStop ");
		}
	}
}
