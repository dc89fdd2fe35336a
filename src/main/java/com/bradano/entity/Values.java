package com.bradano.entity;

import java.io.Serializable;

public class Values implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the user has picked this value on the spec sheet; not sent by the server.
	 */
	public boolean select;

	private String id;
	private String label;
	private String price;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Price is the only field with a setter, so it can be rewritten after loading. Id and label
	 * keep the values received.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

}
