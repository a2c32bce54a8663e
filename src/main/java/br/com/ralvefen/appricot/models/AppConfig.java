/*
 * Builds the "About us" content from the backend's JSON; optString gives an empty string for a
 * missing title or description.
 */
package br.com.ralvefen.appricot.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The brand's "About us" content: a title, an HTML description and the slider's images.
 */
public class AppConfig {

	private String title;
	private String description;
	private List<AppConfigImage> images = new ArrayList<AppConfigImage>();

	public AppConfig(JSONObject json) {
		title = json.optString("title");
		description = json.optString("description");

		JSONArray imageArray = json.optJSONArray("images");

		// optJSONArray gives null when "images" is missing or not an array, and the null check in
		// the loop condition then leaves the list empty.
		for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
			images.add(new AppConfigImage(imageArray.optString(i)));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<AppConfigImage> getImages() {
		return images;
	}
}
