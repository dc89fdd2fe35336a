package com.bradano.entity;

/**
 * One points-history entry with a description, a time and a point change, all stored as strings.
 */
public class Integral {

	private String change_desc;
	private String change_time;
	private String pay_points;

	public String getChange_desc() {
		return change_desc;
	}

	public String getChange_time() {
		return change_time;
	}

	public String getPay_points() {
		return pay_points;
	}

}
