/*
 * A chosen region at three levels: province, city and area. Each level is stored as a name plus
 * its id, and all fields are read-only strings.
 */
package com.bradano.entity;

public class CheckCity {

	private String province;
	private String province_id;
	private String city;
	private String city_id;
	private String area;
	private String area_id;

	public String getProvince() {
		return province;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getCity() {
		return city;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getArea() {
		return area;
	}

	public String getArea_id() {
		return area_id;
	}

}
