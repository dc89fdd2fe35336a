/*
 * One advertising banner made of a link, a code and a name. It is read through getters only and is
 * not Serializable.
 */
package com.bradano.entity;

public class Banner {

	private String link;
	private String ad_code;
	private String ad_name;

	public String getLink() {
		return link;
	}

	public String getAd_code() {
		return ad_code;
	}

	public String getAd_name() {
		return ad_name;
	}

}
