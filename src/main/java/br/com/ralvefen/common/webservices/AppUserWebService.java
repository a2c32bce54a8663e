/*
 * Sends the user's details as a PUT to users/me and reports the result through the caller's
 * callback.
 */
package br.com.ralvefen.common.webservices;

import br.com.ralvefen.common.models.AppUser;
import br.com.ralvefen.common.webservices.callbacks.WebServiceResourceCallback;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's account on the brand's backend.
 */
public class AppUserWebService extends BaseWebService {

	/**
	 * Sends the user's details; on success the callback gets the user that was sent.
	 */
	public void updateUser(final AppUser user, final WebServiceResourceCallback<AppUser> callback) {
		JSONObject body;

		try {
			body = user.toJSONObject();
		} catch (JSONException e) {
			// A serialization failure reaches the callback at once, without any request.
			callback.onComplete(null, e);
			return;
		}

		send(Request.Method.PUT, "users/me", body,
				new WebServiceResourceCallback<JSONObject>() {
					@Override
					public void onComplete(JSONObject resource, Exception exception) {
						// The answer's body is ignored; success hands back the same user that was
						// sent.
						callback.onComplete(exception == null ? user : null, exception);
					}
				});
	}
}
