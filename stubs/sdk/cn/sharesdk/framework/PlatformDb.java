// Stand-in for ShareSDK's PlatformDb: user id, token and nickname derived from the platform name.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name.toLowerCase();
	}

	/**
	 * Only nickname gives a value; ShareSDK returns any stored key.
	 */
	public String get(String key) {
		return "nickname".equals(key) ? name + "-user" : null;
	}

	public String getToken() {
		return name + "-token-1";
	}

	public String getUserId() {
		return name + "-user-1";
	}

	public String getTokenSecret() {
		return null;
	}
}
