package com.garreno.sharecomponent.message;

/**
 * The base of every message the share component sends. The message key identifies the message
 * in the reply the other app sends back; RennShareComponent gives a message without one a new
 * random key.
 */
public class RennMessage {

	private String messageKey;

	public RennMessage() {

	}

	public RennMessage(String id) {
		this.messageKey = id;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
