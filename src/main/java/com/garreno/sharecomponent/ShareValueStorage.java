/*
 * Wraps one private preferences file for string and long values, sharing a single editor across
 * calls. Each put or remove commits synchronously before returning, and reads return an empty
 * string or 0 when the key is absent.
 */
package com.garreno.sharecomponent;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareValueStorage {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editer;
	private static ShareValueStorage mInstance;

	public ShareValueStorage(Context context) {
		sharedPreferences = context.getSharedPreferences(
				"com.garreno.sharecomponent.valuestorage", Context.MODE_PRIVATE);
		editer = sharedPreferences.edit();
	}

	/**
	 * Keeps the context from the first call; contexts passed later are ignored.
	 */
	public synchronized static ShareValueStorage getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ShareValueStorage(context);
		}
		return mInstance;
	}

	public void putValue(String key, String value) {
		editer.putString(key, value);
		editer.commit();
	}

	public String getString(String key) {
		return sharedPreferences.getString(key, "");
	}

	public void putValue(String key, Long value) {
		editer.putLong(key, value);
		editer.commit();
	}

	public Long getLong(String key) {
		return sharedPreferences.getLong(key, 0);
	}

	public void remove(String key) {
		editer.remove(key);
		editer.commit();
	}
}
