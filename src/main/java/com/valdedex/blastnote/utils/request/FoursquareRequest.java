/*
 * Creating an instance is the whole call, because the constructor starts the task itself. The
 * background step fetches and parses the answer. On any failure, whether from the network, a body
 * that is not JSON or a body without "response", it logs and yields null, and the handler is then
 * not called. The activity is cast to FoursquareHandler only at delivery, so it must implement
 * that interface.
 */
package com.valdedex.blastnote.utils.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the venue search for venues near lat,lng matching query and hands the answer's "response"
 * object to the activity, a FoursquareHandler, on the UI thread.
 */
public class FoursquareRequest extends AsyncTask<Void, Void, JSONObject> {

	public interface FoursquareHandler {
		void onJSONRecv(JSONObject json);
	}

	String urlString = "http://api.foursquare.com/v2/venues/search";
	Activity activity;
	String lat, lng, query;

	public FoursquareRequest(Activity activity, String lat, String lng, String query) {
		this.activity = activity;
		this.lat = lat;
		this.lng = lng;
		this.query = query;
		// Runs only after the fields are set; AsyncTask requires execute to be called on the UI
		// thread, so this constructor must be called there too.
		execute();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// lat and lng are joined and encoded as one value, so "12.5" and "-3" are sent as
			// ll=12.5%2C-3.
			String answer = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(urlString
					+ "?ll=" + URLEncoder.encode(lat + "," + lng, "UTF-8")
					+ "&query=" + URLEncoder.encode(query, "UTF-8"))).getEntity(), "UTF-8");
			return new JSONObject(answer).getJSONObject("response");
		} catch (Exception e) {
			Log.e("FoursquareRequest", "venue search failed: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		if (response != null) {
			((FoursquareHandler) activity).onJSONRecv(response);
		}
	}
}
