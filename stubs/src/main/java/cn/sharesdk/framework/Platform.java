// Stand-in for the ShareSDK platform base class: a named share target and its share parameters; no network; not the vendor's code.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {

	/** The action code reported to PlatformActionListener for a share. */
	public static final int ACTION_SHARE = 9;

	private final Context context;

	protected Platform(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The platform's NAME. */
	public abstract String getName();

	/** What is shared: filled from OnekeyShare, then open to ShareContentCustomizeCallback. */
	public static class ShareParams {
		private String title;
		private String text;
		private String imageUrl;
		private String url;
		private String titleUrl;
		private String site;
		private String siteUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getSite() {
			return site;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
