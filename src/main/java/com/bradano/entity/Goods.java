/*
 * A goods summary used in lists and, through FinalDb, as the row type of the browsing history.
 * HistoryActivity reads all rows with findAll and clears them with deleteAll. It is Serializable
 * so it can be passed in Intent extras.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of the browsing-history row that FinalDb keeps; the database fills it.
	 */
	private int id;

	/**
	 * goods_id is the server's id, and it is what HistoryActivity passes on as the detail key; id
	 * is only the local row key.
	 */
	private String goods_id;
	private String goods_name;
	/**
	 * goods_thumb and thumb are two image fields kept side by side; the class does not choose
	 * between them.
	 */
	private String goods_thumb;
	private String thumb;
	private String shop_price;
	/**
	 * promote_price sits next to is_promote. Both are strings, so the callers decide which price
	 * to show.
	 */
	private String promote_price;
	private String is_promote;
	private String is_shipping;
	private String is_favor;
	private String click_count;
	private String order_count;
	private String exchange_integral;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public String getIs_shipping() {
		return is_shipping;
	}

	public String getIs_favor() {
		return is_favor;
	}

	public String getClick_count() {
		return click_count;
	}

	public String getOrder_count() {
		return order_count;
	}

	public String getExchange_integral() {
		return exchange_integral;
	}

}
