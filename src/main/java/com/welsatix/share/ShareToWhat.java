/*
 * Fills one shared OnekeyShare instance with a title, text, image and link, then opens the share
 * dialog. If the url or title is empty, a default address or title is used instead. The inputs are
 * also kept in static fields, so the content customizer can rebuild the text for Sina Weibo and
 * Tencent Weibo from this call's title and URL. A callback holds the caller's Handler weakly and
 * posts a message with what = 3 and a success or failure string. Because both the OnekeyShare and
 * the fields are static, each call overwrites what the previous call set.
 */
package com.welsatix.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solnotor.android.utils.BaseUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 分享类
 * ClassName: ShareToWhat 
 */
public class ShareToWhat {
	/**分享地址*/
	private static String shareURL;
	/**分享标题*/
	private static String title;
	/**分享内容*/
	private static String shareContents;
	/**分享图标*/
	private static String shareImageURL;
	/**
	 * A single OnekeyShare is shared by every call, so a setting applied by an earlier showShare
	 * stays in place unless this method sets it again.
	 */
	static OnekeyShare oks = new OnekeyShare();

	/**
	 * 分享内容
	 * @Title: showShare
	 * @param context
	 */
	public static void showShare(Context context,String title,String content,String url,String picUrl,Handler handler) {
		// When BaseUtils reports the url as empty, the store address replaces it, so the url,
		// site, site-url and title-link fields set below always get a value.
		if (!BaseUtils.IsNotEmpty(url)) {
			url = "http://www.shop.example/";
		}
		if (!BaseUtils.IsNotEmpty(title)) {
			title = "来自民心商街的分享";
		}
		// These static fields are written before show() so that ShareContentCustomizeDemo.onShare
		// reads this call's title and URL when a platform is picked.
		shareURL = url;
		ShareToWhat.title = title;
		shareContents = content;
		shareImageURL = picUrl;
		// 分享标题
		oks.setTitle(ShareToWhat.title+"");	
		// 分享内容
		oks.setText(shareContents);
		// 分享的图片
		oks.setImageUrl(shareImageURL);
		// 分享的url
		oks.setUrl(shareURL);
		// 站点的Url
		oks.setSiteUrl(shareURL);
		// 标题的跳连接
		oks.setTitleUrl(shareURL);
		// 站点名字
		oks.setSite(shareURL);
		// 是否是一键的dialog还是直接分享的
		oks.setDialogMode();
		// 添加一个分享成功以后的回调对象
		OneKeyShareCallback callback = new OneKeyShareCallback();
		// Holding the Handler weakly means a share that finishes late does not keep the caller's
		// Handler reachable; if it has been collected, no message is sent.
		callback.handlerRef = new WeakReference<Handler>(handler);
		oks.setCallback(callback);
		// 定制分享菜单事件
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 执行图文分享
		oks.show(context);
	}

	/**
	 * 分享菜单事件
	 * ClassName: ShareContentCustomizeDemo 
	 */
	private static class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		ShareContentCustomizeDemo() {}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// Only the two weibo platforms have their text rebuilt; every other platform shares
			// the text that was set on oks.
			if (SinaWeibo.NAME.equals(platform.getName())|| TencentWeibo.NAME.equals(platform.getName())){
				// 新浪微博和腾讯微博
				String s = BaseUtils.cutStringByLengthWithSuffix(paramsToShare.getText(), 100, "...");
				// The text becomes the title, the body cut with limit 100 and suffix "...", and
				// the URL, each on its own line.
				paramsToShare.setText(title + "\n" + s + "\n" + shareURL);
			} 
		}
	}
	
	/**
	 * 一键分享回调、监听器
	 * ClassName: OneKeyShareCallback 
	 */
	private static class OneKeyShareCallback implements PlatformActionListener {
		/**
		 * One Message belongs to each callback instance, and showShare creates a new callback on
		 * every call.
		 */
		Message messgae = new Message();
		WeakReference<Handler> handlerRef;
		OneKeyShareCallback(){}
		@Override
		public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
			messgae.obj = "分享成功!";
			messgae.what = 3;
			// Success is reported only for these four platforms; completion on any other platform
			// sends nothing.
			if (plat.getName().equals(SinaWeibo.NAME)|| plat.getName().equals(QZone.NAME)
					|| plat.getName().equals(WechatMoments.NAME)
					|| plat.getName().equals(TencentWeibo.NAME)) {
				Handler h = handlerRef.get();
				if (h != null) h.sendMessage(messgae);
			}
		}
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// A failure is reported for every platform, whereas onCancel sends nothing at all.
			messgae.obj = "分享失败!";
			messgae.what = 3;
			Handler h = handlerRef.get();
			if (h != null) h.sendMessage(messgae);
		}
		@Override
		public void onCancel(Platform platform, int action) {}
 
	}
}
