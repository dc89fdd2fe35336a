package com.bradano.entity;

/**
 * A top-level node of the category_list.php?act=get_cat tree: a Category with the subtitle shown
 * under its name in the drawer.
 */
public class CategoryDrawer extends Category {

	/**
	 * Inherits all of Category, including its nesting, and adds second_str.
	 */
	private static final long serialVersionUID = 1L;

	private String second_str;

	public String getSecond_str() {
		return second_str;
	}

}
