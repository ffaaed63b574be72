/*
 * Holds a shop: its id, name, location parts, coordinates and the goods it sells. The goods list
 * starts empty and grows only through addGoods, while goodsCount is a separate number set through
 * setGoodsCount.
 */
package com.mirazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop with its location and the goods it sells.
 */
public class Shop {
	private String id;
	private String name;
	private String city;
	private String country;
	private String street;
	private String address;
	/**
	 * Coordinates are plain doubles and stay 0.0 until set.
	 */
	private double latitude;
	private double longitude;
	private int goodsCount;
	/**
	 * Never null, because it is created here and no setter replaces it; getGoods returns this same
	 * list, so changes made through it change the shop.
	 */
	private List<Furniture> goods = new ArrayList<Furniture>();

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public void addGoods(Furniture f) {
		goods.add(f);
	}

	public List<Furniture> getGoods() {
		return goods;
	}
}
