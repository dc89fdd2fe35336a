package com.bradano.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * An 11-digit mainland mobile number: a 1 followed by ten digits.
	 */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	/**
	 * Null gives false. The whole string must match, so spaces, a plus sign or a country code make
	 * it fail.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * Formats a time in milliseconds as "yyyy-MM-dd HH:mm" in the device's time zone.
	 */
	public static String getStringFromLong(long millis) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe.
		// Millis count from the epoch.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}

}
