/*
 * Index data for one category: ids, names and image strings, with promote_keywords as the only
 * list field. Every field is read-only, and the class is not Serializable.
 */
package com.bradano.entity;

import java.util.List;

public class Index {

	private String cat_id;
	private String cat_name;
	/**
	 * cat_imgs and small_img are separate image strings, and the class does not relate them.
	 */
	private String cat_imgs;
	private String small_img;
	private String images_adv;
	private String advertise;
	private List<String> promote_keywords;
	private String advertise_promote;
	private String images_promote;

	public String getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public String getCat_imgs() {
		return cat_imgs;
	}

	public String getSmall_img() {
		return small_img;
	}

	public String getImages_adv() {
		return images_adv;
	}

	public String getAdvertise() {
		return advertise;
	}

	public List<String> getPromote_keywords() {
		return promote_keywords;
	}

	public String getAdvertise_promote() {
		return advertise_promote;
	}

	public String getImages_promote() {
		return images_promote;
	}

}
