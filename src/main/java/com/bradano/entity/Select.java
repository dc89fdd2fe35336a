/*
 * Holds one filter attribute's display name and its list of AttrValues choices. It is
 * Serializable, so it can be put into a Bundle.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

public class Select implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filter_attr_name;
	private List<AttrValues> attr_list;

	public String getFilter_attr_name() {
		return filter_attr_name;
	}

	public void setFilter_attr_name(String filter_attr_name) {
		this.filter_attr_name = filter_attr_name;
	}

	public List<AttrValues> getAttr_list() {
		return attr_list;
	}

	public void setAttr_list(List<AttrValues> attr_list) {
		this.attr_list = attr_list;
	}

}
