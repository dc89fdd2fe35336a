/*
 * The full goods detail: prices, stock, promotion window, shipping text, attribute groups,
 * gallery, related promotion goods and reviews. The class is Serializable. Attrs, Gallery, Goods
 * and Comment, the element types of its collections, all implement Serializable too.
 */
package com.bradano.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	private String shop_price;
	private String promote_price;
	private String market_price;
	private String is_promote;
	private String goods_number;
	private String order_count;
	private String min_buynum;
	/**
	 * now_time and the promotion start and end dates are strings. Comparing them to decide whether
	 * a promotion is running is left to the callers.
	 */
	private String now_time;
	private String promote_start_date;
	private String promote_end_date;
	private String shipping;
	private String shippings_info;
	/**
	 * attrs is declared as HashMap rather than Map, unlike feedback.
	 */
	private HashMap<String, Attrs> attrs;
	/**
	 * attr_list is a plain list of strings, separate from the attrs map of groups.
	 */
	private List<String> attr_list;
	private List<Gallery> gallery;
	private List<Goods> promotion_goods;
	/**
	 * Reviews are stored as Comment objects keyed by string.
	 */
	private Map<String, Comment> feedback;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getOrder_count() {
		return order_count;
	}

	public String getMin_buynum() {
		return min_buynum;
	}

	public String getNow_time() {
		return now_time;
	}

	public String getPromote_start_date() {
		return promote_start_date;
	}

	public String getPromote_end_date() {
		return promote_end_date;
	}

	public String getShipping() {
		return shipping;
	}

	public String getShippings_info() {
		return shippings_info;
	}

	public HashMap<String, Attrs> getAttrs() {
		return attrs;
	}

	public List<String> getAttr_list() {
		return attr_list;
	}

	public List<Gallery> getGallery() {
		return gallery;
	}

	public List<Goods> getPromotion_goods() {
		return promotion_goods;
	}

	public Map<String, Comment> getFeedback() {
		return feedback;
	}

}
