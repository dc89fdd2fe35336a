/*
 * One record that pairs rec_id with a goods id, together with the name, thumbnail and shop price
 * shown for it. All fields are read-only.
 */
package com.bradano.entity;

public class Collect {

	private String rec_id;
	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	private String shop_price;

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

	public String getShop_price() {
		return shop_price;
	}

}
