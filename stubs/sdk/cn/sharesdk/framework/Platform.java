// Stand-in for ShareSDK's Platform: showUser signs in at once with a fixed user for the platform name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the account and calls onComplete at once; ShareSDK's showUser fetches the user from
	 * the platform and calls back later.
	 */
	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("icon", "http://avatar.example/" + name.toLowerCase() + ".png");
		res.put("nickname", db.get("nickname"));
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}

	public static class ShareParams {
		private String text;
		private String imageUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
