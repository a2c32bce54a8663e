/*
 * Holds one image URL as given; nothing checks or fetches it here.
 */
package br.com.ralvefen.appricot.models;

/**
 * One image of the "About us" slider.
 */
public class AppConfigImage {

	private String url;

	public AppConfigImage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
