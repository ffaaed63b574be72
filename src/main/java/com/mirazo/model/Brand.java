/*
 * Holds a brand's id, name and category names behind getters and setters. getCategories returns
 * the stored array itself, so a change made to that array is seen by everyone who holds the brand.
 */
package com.mirazo.model;

/**
 * A brand with the goods categories it covers (null if the server sends none).
 */
public class Brand {
	private String id;
	private String name;
	private String[] categories;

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

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}
}
