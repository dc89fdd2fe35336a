/*
 * One selectable value of a filter attribute. setSelected is its only setter, and
 * GoodsSelectActivity writes "1" or "0" through it on the shared object.
 */
package com.bradano.entity;

import java.io.Serializable;

public class AttrValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attr_id;
	private String attr_value;
	private String selected;

	public String getAttr_id() {
		return attr_id;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

}
