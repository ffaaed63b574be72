/*
 * Holds one rebate record: its identity and state, the money figures, the goods and shop it
 * concerns, and flags that say which actions the record allows. It is Serializable, so a whole
 * record can go into an intent extra.
 */
package com.mirazo.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rebate or discount record with its goods, shop and state flags.
 */
public class Rebate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * type is a number kept as received, with no meaning assigned to it in this class.
	 */
	private int type;
	private String state;
	private String date;
	/**
	 * consume, rebate and price are doubles, so sums of them can carry binary rounding; for
	 * example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double consume;
	private double rebate;
	/**
	 * count is a plain int that stays 0 until set.
	 */
	private int count;
	private double price;
	private String goodsId;
	private String goodsName;
	private String goodsCode;
	private String imageUrl;
	private String shop;
	private String shopId;
	private String contactId;
	/**
	 * The four can flags default to false until their setters are called.
	 */
	private boolean canCancel;
	private boolean canConfirm;
	private boolean canReback;
	private boolean canRebate;
	private String province;
	private String city;
	private String brandId;
	private String brand;
	private String category;
	private String model;
	private String couponsCode;
	/**
	 * images starts as null, unlike the image list in Furniture, and can only be replaced as a
	 * whole through setImages.
	 */
	private ArrayList<String> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getConsume() {
		return consume;
	}

	public void setConsume(double consume) {
		this.consume = consume;
	}

	public double getRebate() {
		return rebate;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getContactId() {
		return contactId;
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public boolean isCanConfirm() {
		return canConfirm;
	}

	public void setCanConfirm(boolean canConfirm) {
		this.canConfirm = canConfirm;
	}

	public boolean isCanReback() {
		return canReback;
	}

	public void setCanReback(boolean canReback) {
		this.canReback = canReback;
	}

	public boolean isCanRebate() {
		return canRebate;
	}

	public void setCanRebate(boolean canRebate) {
		this.canRebate = canRebate;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCouponsCode() {
		return couponsCode;
	}

	public void setCouponsCode(String couponsCode) {
		this.couponsCode = couponsCode;
	}

	/**
	 * Returns the stored list itself, or null if setImages was never called.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
