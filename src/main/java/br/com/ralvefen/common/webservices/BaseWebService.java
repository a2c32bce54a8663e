/*
 * Every request goes through send, which builds the URL from the property at call time, queues a
 * JsonObjectRequest and maps Volley's two listeners onto the single callback.
 */
package br.com.ralvefen.common.webservices;

import br.com.ralvefen.common.webservices.callbacks.WebServiceResourceCallback;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * Sends JSON requests to the brand's backend through one shared Volley queue. The backend's
 * address is the system property webservice.url.
 */
public abstract class BaseWebService {

	private static RequestQueue queue;

	/**
	 * Built on first use and shared by all services; synchronized so two threads cannot start two
	 * queues, and with NoCache every request reaches the network.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}

	/**
	 * Sends body (null for none) to path, relative to the backend's address, and hands the JSON
	 * answer or the VolleyError to callback.
	 */
	protected void send(int method, String path, JSONObject body,
			final WebServiceResourceCallback<JSONObject> callback) {
		// Read on each call, so changing the property affects the next request; the path is
		// appended as is, so the address must end with a slash.
		String url = System.getProperty("webservice.url", "http://localhost:8080/") + path;

		getQueue().add(new JsonObjectRequest(method, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						callback.onComplete(response, null);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onComplete(null, error);
					}
				}));
	}
}
