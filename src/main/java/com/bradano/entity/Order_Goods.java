/*
 * One goods line of an Order, with an id, a name, a thumbnail, a quantity and the is_comment flag,
 * all read-only strings.
 */
package com.bradano.entity;

public class Order_Goods {

	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	private String goods_number;
	private String is_comment;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getIs_comment() {
		return is_comment;
	}

}
