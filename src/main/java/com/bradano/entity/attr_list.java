/*
 * Holds one attribute's name and its list of value strings, read through getters.
 */
package com.bradano.entity;

import java.util.List;

public class attr_list {

	private String attr_name;
	private List<String> goods_attr_list;

	public String getAttr_name() {
		return attr_name;
	}

	public List<String> getGoods_attr_list() {
		return goods_attr_list;
	}

}
