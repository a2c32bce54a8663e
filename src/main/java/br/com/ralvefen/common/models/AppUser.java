/*
 * Holds the user's details and turns them into the JSON body of the update request, using the same
 * keys as the required-info object; the nationwide number goes out as "document".
 */
package br.com.ralvefen.common.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's details as the welcome slide collects them. Fields left unset are not sent.
 */
public class AppUser {

	private String firstName;
	private String lastName;
	private String email;
	private Date birthday;
	private String nationwideNumber;
	private String phone;
	private String gender;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setNationwideNumber(String nationwideNumber) {
		this.nationwideNumber = nationwideNumber;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * "male" or "female".
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * The details under the required-info keys, the birthday as yyyy-MM-dd.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("first_name", firstName);
		json.put("last_name", lastName);
		json.put("email", email);
		// org.json drops a key whose value is put as null, which is how unset fields stay out; a
		// birthday of 25 December 1990 is sent as "1990-12-25", formatted in the default time
		// zone.
		json.put("birthday", birthday == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(birthday));
		json.put("document", nationwideNumber);
		json.put("phone", phone);
		json.put("gender", gender);
		return json;
	}
}
