/*
 * Wraps a single image path in img_url. It is Serializable so that Product and its gallery list
 * can be serialized.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Gallery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img_url;

	public String getImg_url() {
		return img_url;
	}

}
