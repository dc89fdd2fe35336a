package com.garreno.sharecomponent;

/**
 * Why a message was not sent. Codes: 1001 no app on the device takes the message, 1002 the other
 * app failed to send it, 1003 the message was null, 1004 the target was null.
 */
public class ShareMessageError {

	private final int code;
	private final String message;

	public ShareMessageError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
