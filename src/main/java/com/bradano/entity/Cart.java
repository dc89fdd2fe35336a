/*
 * One cart line from the server, plus the local check flag. It is Serializable so it can be passed
 * between screens.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Cart implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Selection state of the row in the cart screen; not sent by the server.
	 */
	public boolean check;

	private String rec_id;
	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	private String goods_price;
	/**
	 * The quantity stays a string, so any arithmetic needs parsing first.
	 */
	private String goods_number;
	private String goods_attr;
	private String is_shipping;

	public String getRec_id() {
		return rec_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public String getGoods_price() {
		return goods_price;
	}

	/**
	 * This is the only server field with a setter, so the price can be replaced after loading
	 * while every other field keeps its parsed value.
	 */
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_attr() {
		return goods_attr;
	}

	public String getIs_shipping() {
		return is_shipping;
	}

}
