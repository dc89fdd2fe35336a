package com.bradano.entity;

/**
 * A goods record from the promotion search (search.php?intro=promotion), the same payload as Goods.
 */
public class Limit_Product extends Goods {

	/**
	 * Adds no fields, so any code taking a Goods accepts it as is.
	 */
	private static final long serialVersionUID = 1L;

}
