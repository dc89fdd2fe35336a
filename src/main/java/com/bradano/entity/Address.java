/*
 * Holds one delivery address as read-only strings; nothing in the class assigns its fields.
 * Because it is Serializable, it can be passed as an Intent extra.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address_id;
	private String consignee;
	private String tel;
	private String address;
	/**
	 * This is a string flag, not a boolean, so callers compare text.
	 */
	private String is_default;
	/**
	 * Province, city and district each sit next to a matching *_name field; the class keeps both
	 * but does not link them.
	 */
	private String province;
	private String city;
	private String district;
	private String province_name;
	private String city_name;
	private String district_name;

	public String getAddress_id() {
		return address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

}
