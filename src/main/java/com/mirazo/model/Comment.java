/*
 * Holds one comment: the author's id, nick and avatar, the text and the time, all kept as strings
 * as received. It is Serializable so it can be written into an intent extra or a bundle, and the
 * fixed serialVersionUID keeps stored forms readable as long as the fields stay the same.
 */
package com.mirazo.model;

import java.io.Serializable;

/**
 * A user's comment on a goods item.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String authId;
	private String nick;
	private String avatar;
	private String content;
	private String time;

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
