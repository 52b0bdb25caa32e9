/*
 * Process-wide Volley request queue that runs GET requests and passes the response text to a
 * RestCallback. initInstance must run before getInstance, which returns null until then. Only the
 * first initInstance call builds the queue, and later calls change nothing. A success and an error
 * both end in postExecute, and a null argument means the request failed.
 */
package com.brirelin.common.rest;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;

public class RestProvider {


	private static RestProvider instance = null;


	public static RestProvider getInstance() {
		return instance;
	}


	public static void initInstance(Context context) {

		if (instance == null)
			instance = new RestProvider(context);
	}

	private RequestQueue mRequestQueue;


	private RestProvider(final Context context) {

		// The application context is used so that the singleton does not keep the passed Activity
		// or other short-lived context alive.
		Context appContext = context.getApplicationContext();

		BasicNetwork network = new BasicNetwork(new HurlStack());
		// Responses are cached on disk in a volley folder under the app's cache directory. The
		// queue is started here, so any request added later runs at once.
		File cacheDir = new File(appContext.getCacheDir(), "volley");
		RequestQueue newRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		newRequestQueue.start();
		mRequestQueue = newRequestQueue;
	}


	public void callRestRequest(String completeUrl, final RestCallback callback) {

		Request<String> newRequest = new StringRequest(
				Request.Method.GET, completeUrl, new Response.Listener<String>()
		{
			// A null callback is allowed; the result is then dropped.
			@Override public void onResponse(String response) {
				if (callback != null)
					callback.postExecute(response);
			}
		}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (callback != null)
						callback.postExecute(null);
				}
			});

		mRequestQueue.add(newRequest);
	}
}
