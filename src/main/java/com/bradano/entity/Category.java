/*
 * A category node with an id, a name and an image. cat_id maps integer keys to child Category
 * objects, so the tree nests through this one field.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.Map;

public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cat_img;
	private Map<Integer, Category> cat_id;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCat_img() {
		return cat_img;
	}

	public Map<Integer, Category> getCat_id() {
		return cat_id;
	}

}
