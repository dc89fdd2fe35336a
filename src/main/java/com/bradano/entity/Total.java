/*
 * Read-only holder of cart totals kept as strings: item count, goods amount, saving and shipping
 * fee, raw and formatted. NumberDialog fills it with Gson from a reply's total object and parses
 * real_goods_count.
 */
package com.bradano.entity;

public class Total {

	private String real_goods_count;
	private String goods_amount;
	private String saving;
	private String shipping_fee;
	private String shipping_fee_formated;

	public String getReal_goods_count() {
		return real_goods_count;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public String getSaving() {
		return saving;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public String getShipping_fee_formated() {
		return shipping_fee_formated;
	}

}
