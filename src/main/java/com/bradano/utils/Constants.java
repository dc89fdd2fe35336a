package com.bradano.utils;

/**
 * The count is static, so it is shared across the whole process and starts at 0 each time the
 * process starts.
 */
public class Constants {

	/**
	 * Number of unread messages, shown as a badge on the home and user screens.
	 */
	public static int messag_count;

}
