/*
 * A brand as a read-only id and name pair.
 */
package com.bradano.entity;

public class Brand {

	private String brand_id;
	private String brand_name;

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

}
