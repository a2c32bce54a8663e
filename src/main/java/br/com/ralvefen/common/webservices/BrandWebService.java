/*
 * Fetches the brand's "About us" content and required info with GET requests and wraps each JSON
 * answer in its model before passing it on.
 */
package br.com.ralvefen.common.webservices;

import br.com.ralvefen.appricot.models.AppConfig;
import br.com.ralvefen.appricot.models.UserInfo;
import br.com.ralvefen.common.webservices.callbacks.WebServiceResourceCallback;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * The brand's public data: its "About us" informations and the details it requires of its users.
 */
public class BrandWebService extends BaseWebService {

	public void getInformations(final WebServiceResourceCallback<AppConfig> callback) {
		send(Request.Method.GET, "brand/informations", null,
				new WebServiceResourceCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject resource, Exception exception) {
						// On failure the resource is null, so no model is built and the callback
						// gets null with the error; the required-info call below works the same
						// way.
						callback.onComplete(resource == null ? null : new AppConfig(resource), exception);
					}
				});
	}

	public void getRequiredInfo(final WebServiceResourceCallback<UserInfo> callback) {
		send(Request.Method.GET, "brand/required-info", null,
				new WebServiceResourceCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject resource, Exception exception) {
						callback.onComplete(resource == null ? null : new UserInfo(resource), exception);
					}
				});
	}
}
