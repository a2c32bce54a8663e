/*
 * Keeps the required-info object only as its JSON text, so callers can store it and parse it again
 * later.
 */
package br.com.ralvefen.appricot.models;

import org.json.JSONObject;

/**
 * The details the brand requires of its users: one key per field (first_name, last_name, email,
 * birthday, document, phone, gender), each telling whether it is mandatory.
 */
public class UserInfo {

	private String userInfo;

	public UserInfo(JSONObject json) {
		userInfo = json.toString();
	}

	/**
	 * The required-info object as JSON text.
	 */
	public String getUserInfo() {
		return userInfo;
	}
}
