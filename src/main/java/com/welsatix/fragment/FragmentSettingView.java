/*
 * Builds the settings screen and sends most row taps through one shared click listener. The image
 * auto-download and push toggles flip a flag on C, save it through the software preferences and
 * redraw their icon; other rows open feedback, about, a web page or the cache dialog. Clearing the
 * cache deletes the image cache on a worker thread, then posts to the handler, which measures the
 * size again on the handler's thread. Update checks go through BDAutoUpdateSDK, whose callbacks
 * share the C.updataIng flag with onCreateView so the update row stays locked while a download
 * runs.
 */
package com.welsatix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.ConfirmDialoigActivity;
import com.welsatix.commercial.street.AboutActivity;
import com.welsatix.commercial.street.FeedBackActivity;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;

import java.io.File;

/**
 * 设置界面
 */
@SuppressLint("HandlerLeak")
public class FragmentSettingView extends BaseFragment {
	
	private ImageView downLoadImageView = null;// 自动下载图片
	private RelativeLayout pushLayout = null;// 推送
	private RelativeLayout feedBackLayout = null;// 意见反馈
	private RelativeLayout appUpdateLayout = null;// 检测更新
	private RelativeLayout aboutAppLayout = null;// 关于软件
	private RelativeLayout managerSystemLayout = null;// 系统维护
	/**
	 * Shows either the check-update label or download progress; onCreateView and the download
	 * callbacks write to it.
	 */
	private TextView updatahint;
	private ImageView pushView = null;// 推送
	private TextView cacheSizeView = null;// 缓存
	
	private String title = "设置";
	private LinearLayout backLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_layout, null);
		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		titleView.setText(""+title);
		cacheSizeView = (TextView) view.findViewById(R.id.cacheSizeView);//缓存
		// The cache size is summed recursively over the image cache directory and then formatted,
		// e.g. 3,145,728 bytes shows as 3.00MB.
		cacheSizeView.setText(getSize(getFileSize(new File(CacheM.getImageCachePath(mActivity)))));//缓存文件大小
		downLoadImageView = (ImageView) view.findViewById(R.id.downLoadImageView);// 图片自动加载
		// Must come after downLoadImageView is found, since updateCheckBox sets that view's icon.
		updateCheckBox();
		downLoadImageView.setOnClickListener(this.onClickListener);
		RelativeLayout clearCacheLayout = (RelativeLayout) view.findViewById(R.id.clearCacheLayout);
		clearCacheLayout.setOnClickListener(onClickListener);
		pushLayout = (RelativeLayout) view.findViewById(R.id.pushLayout);// 推送
		feedBackLayout = (RelativeLayout) view.findViewById(R.id.feedBackLayout);// 意见反馈
		appUpdateLayout = (RelativeLayout) view.findViewById(R.id.appUpdateLayout);// 检测更新
		updatahint = (TextView) view.findViewById(R.id.updatahint);
		aboutAppLayout = (RelativeLayout) view.findViewById(R.id.aboutAppLayout);// 关于软件
		managerSystemLayout = (RelativeLayout) view.findViewById(R.id.managerSystemLayout);// 系统维护
		feedBackLayout.setOnClickListener(this.onClickListener);
		appUpdateLayout.setOnClickListener(this.onClickListener);
		aboutAppLayout.setOnClickListener(this.onClickListener);
		managerSystemLayout.setOnClickListener(this.onClickListener);
		pushLayout.setOnClickListener(this.onClickListener);
		pushView = (ImageView) view.findViewById(R.id.pushCheckBox);//推送
		pushView.setOnClickListener(this.onClickListener);
		TextView view1 = (TextView) view.findViewById(R.id.backView);
		backLayout = (LinearLayout) view.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back has its own listener and closes the activity through AppManager instead of
				// going through the shared listener.
				AppManager.getAppManager().finishActivity();
			}
		});
		// Restores the download state when a download is already running as the view is built. It
		// comes after setOnClickListener, which would otherwise turn clickable back on.
		if (C.updataIng) {
			updatahint.setText("正在下载更新...");
			appUpdateLayout.setClickable(false);
		} else {
			updatahint.setText("检测更新");
			appUpdateLayout.setClickable(true);
		}
		// Re-applies the saved push setting to JPushInterface each time the view is built, not
		// only when it is toggled.
		updatePushCheckBox();
		return view;
	}
	/**
	 * 打开清理缓存提示
	 * @param context
	 */
	private void openClearCache(Context context){
		// The dialog is not cancelable until it has been shown; the window feature is requested
		// before show because it must precede any content.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).
				create();
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alertDialog.show();
		// The custom layout is set after show(), so the okView and cancleView lookups below find
		// their views only after this line.
		alertDialog.getWindow().setContentView(R.layout.clear_cache_dialog_layout);
		alertDialog.setCancelable(true);
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.okView:// 确定
					alertDialog.dismiss();
					//显示正在清理的界面
					C.openProgressDialog(mActivity, null, R.string.cacheClearing);
					// Deletion runs off the main thread, and message 0 returns control to the
					// handler to close the progress dialog and refresh the size.
					new Thread(){
						@Override
						public void run() {
							super.run();
							delFile(new File(CacheM.getImageCachePath(mActivity)));// 清除缓存目录
							handler.sendEmptyMessage(0);
						}
					}.start();
					break;
				case R.id.cancleView:// 取消
					alertDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		TextView okView = (TextView) alertDialog.findViewById(R.id.okView);
		okView.setOnClickListener(onClickListener);
		TextView cancleView = (TextView) alertDialog.findViewById(R.id.cancleView);
		cancleView.setOnClickListener(onClickListener);
	}
	/**
	 * 删除缓存文件
	 * @param file
	 */
	private void delFile(File file){
		if(file!=null){
			File[] fileArr = file.listFiles();
			for(File tempFile:fileArr){
				if(tempFile.isDirectory()){
					delFile(tempFile);
					tempFile.delete();
				}else{
					tempFile.delete();
				}
			}
		}
	}
	/**
	 * 格式化存储单位
	 * @param size
	 * @return
	 */
	private String getSize(long size){
		String fileSize = "";
		double MBSize = size/1024d/1024d;
		if (MBSize > 1) {
			fileSize = String.format("%.2f", MBSize) + "MB";
		}else{
			double KBSize = size/1024d;
			if (KBSize>1) {
				fileSize = String.format("%.2f", KBSize)+"KB";
			} else {
				fileSize = size+"B";
			}
		}
		return fileSize;
	}
	/**
	 * 获取文件大小
	 * @param file
	 * @return
	 */
	private long getFileSize(File file){
		long size = 0;
		File flist[] = file.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	/**
	 * 改变推送开关选择状态
	 */
	private void updatePushCheckBox() {
		/**
		 * 判断是否开启推送功能:true-开启,false-关闭
		 */
		if (C.pushNotice) {
			pushView.setImageResource(R.drawable.checked_button);
			//开启后重新初始化
			JPushInterface.stopPush(mActivity.getApplicationContext() );
			JPushInterface.resumePush(mActivity.getApplicationContext() );
			JPushInterface.init(mActivity.getApplicationContext() );
		} else {
			pushView.setImageResource(R.drawable.uncheck_button);
			// Disabling only stops push; nothing starts it again until the flag is turned back on.
			JPushInterface.stopPush( mActivity.getApplicationContext() );
		}	
	}
	/**
	 * 点击事件
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int NET_TYPE = 0;
			switch (v.getId()) {
			case R.id.downLoadImageView:// 图片自动下载
				// Flips the flag, saves it under DOWNLOAD_IMAGE, then redraws the icon from the
				// new value.
				C.downLoadImage = !C.downLoadImage ? true : false;
				applicationMinXin.getSoftwareSP().setValue("DOWNLOAD_IMAGE", C.downLoadImage);
				updateCheckBox();
				// Network type 1 always turns image showing on regardless of the toggle, types 2
				// and 3 follow the new toggle value, and any other type leaves the image loader as
				// it is.
				NET_TYPE = BaseUtils.getAPNType(mActivity);
				try {
					if(NET_TYPE == 1){
						
						// MainActivity.instance and its loader are null-checked; any
						// NullPointerException raised inside is caught and only logged.
						if(MainActivity.instance!=null && MainActivity.instance.finalBitmap!=null){
							MainActivity.instance.finalBitmap.configShowOn2G3G(true);//加载图片
						}
					}else if(NET_TYPE == 2 || NET_TYPE == 3){
						
						if(MainActivity.instance!=null && MainActivity.instance.finalBitmap!=null )
							MainActivity.instance.finalBitmap.configShowOn2G3G(C.downLoadImage);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case R.id.feedBackLayout:// 意见反馈
				Intent feedBackIntent = new Intent();
				feedBackIntent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(feedBackIntent);
				break;
			case R.id.pushLayout:
			case R.id.pushCheckBox:// 推送开关
				// The row and its icon share this case, so a tap on either flips C.pushNotice
				// once, saves it under PUSH_NOTICE and applies it to push.
				C.pushNotice = !C.pushNotice ? true : false;
				applicationMinXin.getSoftwareSP()
				.setValue("PUSH_NOTICE",C.pushNotice);
				updatePushCheckBox();
				break;
			case R.id.clearCacheLayout://清理缓存
				openClearCache(mActivity);
				break;
			case R.id.appUpdateLayout:// 检测更新
				// Sets C.isUpdated, then starts the check, whose result arrives later in
				// MyCPCheckUpdateCallback.
				C.isUpdated = true;
				checkVersion();
				break;
			case R.id.aboutAppLayout:// 关于软件
				Intent aboutApp = new Intent();
				aboutApp.setClass(getActivity(), AboutActivity.class);
				startActivity(aboutApp);
				break;
			case R.id.managerSystemLayout:// 系统维护
				Intent intent = new Intent();
				// Opens a fixed address in whichever app handles ACTION_VIEW.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://admin.example");
				intent.setData(content_url);
				startActivity(intent);
				break;
			default: 
				break;
			}

		}
	};
	/**
	 * Bound to the looper of the thread that constructs the fragment. It handles only what == 0,
	 * which the cache-clearing thread sends when deletion ends.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){//清理缓存提示
				// Any exception from closing the progress dialog, measuring again or showing the
				// toast is caught and only logged.
				try {
					C.closeProgressDialog();//关闭进度条
					//重新计算缓存大小
					cacheSizeView.setText(getSize(getFileSize(new File(CacheM.getImageCachePath(mActivity)))));
					//显示清理缓存完成提示
					C.showToast(mActivity, R.string.clearFinish, Toast.LENGTH_SHORT);
				} catch (Exception en) {
					en.printStackTrace();
				}
			}
		}
	};
	/**
	 * 检测更新
	 */
	private void checkVersion() {
		// Returns at once; the SDK answers later through MyCPCheckUpdateCallback.
		BDAutoUpdateSDK.cpUpdateCheck(mActivity, new MyCPCheckUpdateCallback());
	}
	/**
	 * 改变自动下载图片选择状态
	 */
	private void updateCheckBox() {
		if (C.downLoadImage) {
			downLoadImageView.setImageResource(R.drawable.checked_button);

		} else {
			downLoadImageView.setImageResource(R.drawable.uncheck_button);
		}
	}
	
	/**
	 * Chooses among three outcomes. An install path for a package already downloaded is installed
	 * directly; new version info opens a confirm dialog whose action starts the download; with
	 * neither, a toast says the app is current.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
		AppUpdateInfo inf;
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info,
				AppUpdateInfoForInstall infoForInstall) {
			
			// Ignored while a download is running, so a second check cannot start another
			// download.
			if (C.updataIng)
				return;
			// Kept on the instance so the anonymous listener's onAction can pass it to the
			// download.
			this.inf = info;
			//本地已有下载好的apk,直接安装
			if (infoForInstall != null
					&& !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
				BDAutoUpdateSDK
				.cpUpdateInstall(mActivity.getApplicationContext(),
						infoForInstall.getInstallPath());

			} else if (info != null) {
				// If the package lookup fails, the current version shows as an empty string.
				String vername ="";
				try {
					vername =  mActivity.getApplicationContext().getPackageManager()
							.getPackageInfo( mActivity.getApplicationContext().getPackageName() , 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// Converts bytes to MB with two decimals: 5,242,880 bytes gives 5.00, so the tip
				// reads like 1.0 → 1.1 / 5.00MB.
				double s = info.getAppSize()/1024d/1024d;//文件大小
				String size = String.format("%.2f", s);
				
				String hint = "发现新版本:\n";
				String tipname = hint+String.format("%1$s → %2$s / %3$s", vername,info.getAppVersionName(),size+"MB");
				// Only onAction does anything; ignoring or closing leaves the update state
				// unchanged.
				ConfirmDialoigActivity.show(mActivity, 3, tipname, "更新内容:<br>"+info.getAppChangeLog(), new ConfirmDialoigActivity.OnActionListener() {
					
					@Override
					public void onIgnoreUpdate() {
						
					}
					
					@Override
					public void onClose() {
						
					}
					
					@Override
					public void onAction() {
						
						BDAutoUpdateSDK.cpUpdateDownload(mActivity, inf,new UpdateDownloadCallback());
					}
				});
			} else {
				C.showToast(mActivity, "目前已经是最新版本!",Toast.LENGTH_SHORT);
			}
		}
		

	}
	
	/**
	 * onStart sets C.updataIng and locks the update row, onPercent shows progress, and onFail or
	 * onStop clear the flag and unlock the row; completion hands the file to the installer.
	 */
	private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

		@Override
		public void onDownloadComplete(String apkPath) {
			BDAutoUpdateSDK.cpUpdateInstall(
					mActivity.getApplicationContext(), apkPath);
		}

		@Override
		public void onStart() {
			C.updataIng = true;
			updatahint.setText("正在下载更新...");
			appUpdateLayout.setClickable(false);
		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			if (updatahint != null) {
				// Progress is appended to the label, e.g. percent 42 reads 正在下载更新...42%.
				updatahint.setText("正在下载更新..."+percent+"%");
			}
		}

		@Override
		public void onFail(Throwable error, String content) {
			C.showToast(mActivity, "下载失败:" + content, Toast.LENGTH_SHORT);
			C.updataIng = false;
			if (updatahint != null) {
				updatahint.setText("检测更新");
			}
			if(appUpdateLayout != null)
				appUpdateLayout.setClickable(true);
		}

		@Override
		public void onStop() {
			C.updataIng = false;
			if (updatahint != null) {
				updatahint.setText("检测更新");
			}
			if(appUpdateLayout != null)
				appUpdateLayout.setClickable(true);
		}

	}
}
