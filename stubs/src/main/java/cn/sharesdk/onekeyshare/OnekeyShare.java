// Stand-in for ShareSDK's OnekeyShare: a plain AlertDialog listing four platforms; choosing one runs the customise callback and reports completion (nothing is sent over the network); not the vendor's code.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class OnekeyShare {

	/** Labels shown in the dialog, in the order of PLATFORM_NAMES. */
	public static final String[] PLATFORM_LABELS = { "新浪微博", "腾讯微博", "QQ空间", "微信朋友圈" };
	public static final String[] PLATFORM_NAMES = { SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME,
			WechatMoments.NAME };

	private static OnekeyShare lastShown;

	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private String siteUrl;
	private String titleUrl;
	private String site;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/** The platform list is always a dialog here. */
	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/** Shows the platform list. The values set so far are kept and readable through getLastShown(). */
	public void show(final Context context) {
		lastShown = this;
		final boolean[] chosen = { false };
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						chosen[0] = true;
						share(createPlatform(context, PLATFORM_NAMES[which]));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						chosen[0] = true;
						cancel();
					}
				})
				.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (!chosen[0]) {
					chosen[0] = true;
					cancel();
				}
			}
		});
		dialog.show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		params.setTitleUrl(titleUrl);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		if (callback != null) {
			// Completion is reported at once, inside the dialog click, with an empty result map,
			// where the real ShareSDK reports it only after the chosen platform's share request
			// has returned.
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	private void cancel() {
		if (callback != null) {
			callback.onCancel(null, Platform.ACTION_SHARE);
		}
	}

	private static Platform createPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		return new WechatMoments(context);
	}

	/** The OnekeyShare whose show() ran last, or null (for tests). */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getSite() {
		return site;
	}
}
