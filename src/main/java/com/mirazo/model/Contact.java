/*
 * Holds one contact with an id, a name and a phone number, plus a selected flag that stays false
 * until set, for marking the contact in a list. It is Serializable so a contact can be put into an
 * intent extra.
 */
package com.mirazo.model;

import java.io.Serializable;

/**
 * A contact person (name and phone) the user picks for a discount.
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String phone;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
