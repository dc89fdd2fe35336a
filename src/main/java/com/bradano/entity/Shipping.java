/*
 * Serializable holder of one shipping method's id and name, read through getters; no setters are
 * declared.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Shipping implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shipping_id;
	private String shipping_name;

	public String getShipping_id() {
		return shipping_id;
	}

	public String getShipping_name() {
		return shipping_name;
	}

}
