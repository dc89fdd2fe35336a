/*
 * Serializable, read-only holder of a user's profile summary: head, username, integral,
 * order_count, collect_goods, bonus and mobile_phone. Each is kept as a string with a getter, and
 * no setters are declared.
 */
package com.bradano.entity;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String head;
	private String username;
	private String integral;
	private String order_count;
	private String collect_goods;
	private String bonus;
	private String mobile_phone;

	public String getHead() {
		return head;
	}

	public String getUsername() {
		return username;
	}

	public String getIntegral() {
		return integral;
	}

	public String getOrder_count() {
		return order_count;
	}

	public String getCollect_goods() {
		return collect_goods;
	}

	public String getBonus() {
		return bonus;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

}
