/*
 * An order summary with its ids, status, time, payment name and total_fee, all stored as strings,
 * plus its goods lines in order_goods. It is read-only and not Serializable.
 */
package com.bradano.entity;

import java.util.List;

public class Order {

	private String order_id;
	private String order_sn;
	private String order_status;
	private String order_time;
	private String pay_name;
	private String total_fee;
	/**
	 * Each Order_Goods line carries its own is_comment flag.
	 */
	private List<Order_Goods> order_goods;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getPay_name() {
		return pay_name;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public List<Order_Goods> getOrder_goods() {
		return order_goods;
	}

}
