/*
 * Details of a goods item that is exchanged for points: its id, name, point price and stock count.
 * It also holds gallery images, attr_list entries, shipping options and payment methods. Unlike
 * Product, it is read-only and not Serializable.
 */
package com.bradano.entity;

import java.util.List;

public class IntegralDeatil {

	private String goods_id;
	private String goods_name;
	private String exchange_integral;
	private String goods_number;
	private List<Gallery> gallery;
	private List<attr_list> attr_list;
	private List<Shipping> shipping_list;
	private List<Pay> payment_list;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getExchange_integral() {
		return exchange_integral;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public List<Gallery> getGallery() {
		return gallery;
	}

	public List<attr_list> getAttr_list() {
		return attr_list;
	}

	public List<Shipping> getShipping_list() {
		return shipping_list;
	}

	public List<Pay> getPayment_list() {
		return payment_list;
	}

}
