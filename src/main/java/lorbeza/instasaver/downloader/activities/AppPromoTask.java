/*
 * Loads a list of promoted apps from a web endpoint and hands it to a TaskCallback. The
 * constructor checks connectivity and appends the table name to the query. doInBackground fetches
 * the response body with OkHttp off the main thread, and onPostExecute parses it back on the main
 * thread. Every outcome other than a non-empty list ends in callback.notifyFinished().
 */
package lorbeza.instasaver.downloader.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import lorbeza.instasaver.downloader.entity.ShareTarget;
import lorbeza.instasaver.downloader.task.TaskCallback;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPromoTask extends AsyncTask<Void, Void, String> {
	private String url = "http://www.app-promotions.example/ads/ad_gifts.php?tableName=";
	/**
	 * Holds the last parsed "apps" array; only parseResponse writes it.
	 */
	JSONArray apps = null;

	Activity activity;
	TaskCallback callback;

	public AppPromoTask(Activity activity,TaskCallback callback,String table){
		this.activity = activity;
		this.callback = callback;
		// Without a connection the caller is told at once and the table is not appended, so the
		// URL keeps ending in "tableName=".
		if (!isNetworkAvailable())
			this.callback.notifyFinished();
		else
		url = url + table;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
				= (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, for example in airplane mode.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	protected String fetchResponse(Void... args) {
		String response=null;

		OkHttpClient client=new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.build();

		try {
			// This is a blocking call that runs inside doInBackground. A failed request is
			// swallowed and leaves response null, which parseResponse treats as finished with no
			// results.
			Response httpResponse = client.newCall(request).execute();
			response=httpResponse.body().string();
		} catch (IOException e) {}

		return response;
	}

	protected void parseResponse(String response) {
		ArrayList<ShareTarget> targets = new ArrayList<>();
		String name, link, imageUrl, icon;

		if(response != null){
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A missing or non-numeric "success" key throws JSONException, which also ends in
				// notifyFinished.
				int success = jsonObj.getInt("success");

				// Checking for SUCCESS TAG
				if (success == 1) {
					// apps found
					// Getting array of apps
					apps = jsonObj.getJSONArray("apps");

					// looping through all apps
					for (int i = 0; i < apps.length(); i++) {
						JSONObject app = apps.getJSONObject(i);

						// Storing each json item in variable
						name = app.getString("name");
						link = app.getString("link");
						icon = app.getString("icon");
						imageUrl = app.getString("imageurl");

						// Skips entries whose link contains this app's own package name, so the
						// app is never offered to itself. For example, three entries with one
						// pointing at this package deliver two targets.
						if (!link.contains(activity.getPackageName()))
							targets.add(new ShareTarget(name,icon,imageUrl,link));
					}

					if (targets.size()>0)
						callback.deliverResults(targets);
					else
						callback.notifyFinished();

				} 
				else
					callback.notifyFinished();

			} catch (JSONException e) {
				callback.notifyFinished();
			} catch(Exception e){
				callback.notifyFinished();
			}
		}
		else
			callback.notifyFinished();

		super.onPostExecute(response);
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetchResponse(params);
	}

	@Override
	protected void onPostExecute(String result) {
		parseResponse(result);
	}

}
