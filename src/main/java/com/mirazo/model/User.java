/*
 * Holds the signed-in user that MirazoAPP.user keeps, and WithdrawActivity reads getUid from it
 * for the balance request. Unlike most models here it is not Serializable, so it cannot be put
 * into an intent extra as it stands.
 */
package com.mirazo.model;

/**
 * The signed-in user, as the login reply describes it.
 */
public class User {
	private String uid;
	private String name;
	private String nick;
	private String avatar;
	private String user_id;
	private String buyCard;
	/**
	 * vip is false until set.
	 */
	private boolean vip;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBuyCard() {
		return buyCard;
	}

	public void setBuyCard(String buyCard) {
		this.buyCard = buyCard;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
