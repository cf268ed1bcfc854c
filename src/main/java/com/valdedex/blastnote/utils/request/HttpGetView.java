/*
 * Runs as soon as it is built. The background step joins the non-null links from the database into
 * one comma-separated list, sends it URL-encoded after links=, and hands the JSON array in the
 * answer to DBHandler.updateView. Any exception yields false, and the list is left as it was. On
 * true the fragment's view is rebuilt, but only while the fragment is still added and has a view.
 */
package com.valdedex.blastnote.utils.request;

import android.os.AsyncTask;
import android.util.Log;

import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.ui.fragment.FragmentMain;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Asks the note server for the view counts of this device's note links, stores them in the
 * notes and refreshes the main list.
 */
public class HttpGetView extends AsyncTask<Void, Void, Boolean> {

	String urlString = "http://blastnote.example/api/getview.php?links=";
	FragmentMain fragment;
	DBHandler db;

	public HttpGetView(FragmentMain fragment) {
		this.fragment = fragment;
		this.db = new DBHandler(fragment.getActivity());
		execute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			StringBuilder links = new StringBuilder();
			for (String link : db.getAllLink()) {
				if (link != null) {
					// The separator goes before each link but the first, so links A, null, B give
					// "A,B".
					links.append(links.length() > 0 ? "," : "").append(link);
				}
			}
			String answer = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(urlString
					+ URLEncoder.encode(links.toString(), "UTF-8"))).getEntity(), "UTF-8");
			db.updateView(new JSONArray(answer));
			return true;
		} catch (Exception e) {
			Log.e("HttpGetView", "view count request failed: " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean updated) {
		if (updated && fragment.isAdded() && fragment.getView() != null) {
			fragment.initView(fragment.getView());
		}
	}
}
