/*
 * Holds a goods item and serves both as an ORMLite table row and as a Serializable object. Only
 * the annotated fields (id, name, description, discount, type, imageUrl, viewTime) are stored in
 * the furniture table. model, detail, distance, the two flags and the image list live only in
 * memory.
 */
package com.mirazo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A goods item. The fields marked @DatabaseField are kept in the recently viewed table.
 */
@DatabaseTable(tableName = "furniture")
public class Furniture implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes id the table's primary key, so two items with the same id map to a single
	 * row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private float discount;
	@DatabaseField
	private int type;
	@DatabaseField
	private String imageUrl;
	/**
	 * The column name is given explicitly, so it stays viewTime whatever the field is called.
	 */
	@DatabaseField(columnName = "viewTime")
	private long viewTime;

	private String model;
	private String detail;
	private String distance;
	private boolean collected;
	private boolean selected;
	/**
	 * Starts as an empty list and has no setter, so addImage needs no null check and getImage_list
	 * never returns null.
	 */
	private ArrayList<String> image_list = new ArrayList<String>();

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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void addImage(String url) {
		image_list.add(url);
	}

	public ArrayList<String> getImage_list() {
		// Returns the live list, so a caller adding to it changes this item.
		return image_list;
	}

	public void setViewTime(long viewTime) {
		this.viewTime = viewTime;
	}
}
