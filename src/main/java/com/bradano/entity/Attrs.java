/*
 * A named attribute group that holds a list of Values. Product keeps these in its attrs map, keyed
 * by string.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.List;

public class Attrs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<Values> values;

	public String getName() {
		return name;
	}

	public List<Values> getValues() {
		return values;
	}

}
