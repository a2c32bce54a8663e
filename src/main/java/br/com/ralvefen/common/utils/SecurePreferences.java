/*
 * Wraps one private SharedPreferences file of string values; put commits synchronously, so a read
 * right after it sees the new value.
 */
package br.com.ralvefen.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private key-value store: strings readable by this app alone.
 */
public class SecurePreferences {

	private SharedPreferences preferences;

	public SecurePreferences(Context context) {
		preferences = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * The value stored under key, or "" when there is none.
	 */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	/**
	 * Tells a stored empty string apart from a missing key, which getString cannot.
	 */
	public boolean containsKey(String key) {
		return preferences.contains(key);
	}
}
