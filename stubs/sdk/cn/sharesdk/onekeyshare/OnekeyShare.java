// Stand-in for ShareSDK's OnekeyShare: keeps the share content and hands it to the customize callback, sharing nowhere.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mirazo.ShareContentCustomizeCallback;

public class OnekeyShare {
	private int notificationIcon;
	private String notificationTitle;
	private String address;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;
	private boolean silent;
	private String platform;
	private ShareContentCustomizeCallback callback;

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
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

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Opens no share screen and shares nothing: only the text and image URL reach the callback,
	 * and without a callback nothing happens, whereas OnekeyShare.show opens the share interface.
	 */
	public void show(Context context) {
		if (callback == null) {
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		params.setImageUrl(imageUrl);
		callback.onShare(platform == null ? null : ShareSDK.getPlatform(context, platform), params);
	}
}
