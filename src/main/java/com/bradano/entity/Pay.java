package com.bradano.entity;

/**
 * A payment method as a read-only id and display name.
 */
public class Pay {

	private String pay_id;
	private String pay_name;

	public String getPay_id() {
		return pay_id;
	}

	public String getPay_name() {
		return pay_name;
	}

}
