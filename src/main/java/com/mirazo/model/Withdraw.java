/*
 * Holds a withdrawal. WithdrawActivity fills the amount and account fields only after its checks
 * pass. A Withdraw built there therefore has a positive number no larger than the loaded balance,
 * and bank, province, city, bName, account, name, phone and identity are all non-empty. date,
 * state and stateStr are left unset there. It is Serializable so it can travel in an intent extra.
 */
package com.mirazo.model;

import java.io.Serializable;

/**
 * A withdrawal: the amount, the bank account it goes to and, once listed, its state.
 */
public class Withdraw implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The amount is the double parsed from the form, so "50.5" gives 50.5; it is not rounded to
	 * cents here.
	 */
	private double number;
	private String account;
	private String bank;
	/**
	 * bankCode is taken from the same index of the loaded bank list as bank.
	 */
	private String bankCode;
	private String province;
	private String city;
	private String name;
	private String bName;
	private String phone;
	/**
	 * idType holds the chosen label text itself, not an index.
	 */
	private String idType;
	private String identity;
	private String date;
	/**
	 * state is a number and stateStr a text, each with its own setter, and nothing in this class
	 * keeps the two in step.
	 */
	private int state;
	private String stateStr;

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getbName() {
		return bName;
	}

	public void setbName(String bName) {
		this.bName = bName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}
}
