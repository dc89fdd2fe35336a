/*
 * Builds the payload for a cart request. Callers set the fields they need, and toJson then turns
 * the object into JSON with Gson.
 */
package com.bradano.entity;

import com.google.gson.Gson;

public class Parameter {

	private String user_id;
	private String goods_id;
	private String quick;
	private String parent;
	private String number;
	private String spec;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setQuick(String quick) {
		this.quick = quick;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * The "goods" argument of flow.php?step=add_to_cart; a null spec is left out.
	 */
	public static String toJson(Parameter parameter) {
		// By default Gson skips every null field, not only spec. For example, with only goods_id
		// "5" and number "2" set, the JSON is {"goods_id":"5","number":"2"}.
		return new Gson().toJson(parameter);
	}

}
