/*
 * A coupon record stored as strings and passed between screens through Serializable. Amounts such
 * as type_money and min_goods_amount, and the two use dates, are kept as text; parsing or
 * comparing them is left to the callers.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Bouns implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bonus_id;
	private String bonus_sn;
	private String type_name;
	private String type_money;
	private String min_goods_amount;
	private String status;
	private String use_startdate;
	private String use_enddate;

	public String getBonus_id() {
		return bonus_id;
	}

	public String getBonus_sn() {
		return bonus_sn;
	}

	public String getType_name() {
		return type_name;
	}

	public String getType_money() {
		return type_money;
	}

	public String getMin_goods_amount() {
		return min_goods_amount;
	}

	public String getStatus() {
		return status;
	}

	public String getUse_startdate() {
		return use_startdate;
	}

	public String getUse_enddate() {
		return use_enddate;
	}

}
