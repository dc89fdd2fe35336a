/*
 * A message with an id, a title, content and a time. It is Serializable so MessageDetailActivity
 * can receive it in the "message" extra and scale msg_time to milliseconds.
 */
package com.bradano.entity;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msg_id;
	private String msg_title;
	private String msg_content;
	private String msg_time;

	public String getMsg_id() {
		return msg_id;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	/**
	 * Unix time in seconds, as a string.
	 */
	public String getMsg_time() {
		return msg_time;
	}

}
