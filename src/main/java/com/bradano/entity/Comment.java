/*
 * A goods review with the author's name and head image, the text, the time, a star rating and up
 * to four thumbnail paths. It is Serializable so that Product can carry it in its feedback map.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name;
	private String head;
	private String msg_content;
	private String msg_time;
	/**
	 * star is the only int field; all the other fields are strings.
	 */
	private int star;
	/**
	 * The images are four separate fields rather than a list, so each one is read through its own
	 * getter.
	 */
	private String thumb_img;
	private String thumb_img2;
	private String thumb_img3;
	private String thumb_img4;

	public String getUser_name() {
		return user_name;
	}

	public String getHead() {
		return head;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public int getStar() {
		return star;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public String getThumb_img2() {
		return thumb_img2;
	}

	public String getThumb_img3() {
		return thumb_img3;
	}

	public String getThumb_img4() {
		return thumb_img4;
	}

}
