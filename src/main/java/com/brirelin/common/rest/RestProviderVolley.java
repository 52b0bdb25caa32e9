package com.brirelin.common.rest;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import t0.c_2;
import t0.i_2;
import t0.m_2;
import t0.n_2;
import t0.o_2;
import t0.s_2;

import u0.e_2;

public class RestProviderVolley {


	private static RestProviderVolley instance = null;


	public static RestProviderVolley getInstance() {
		return instance;
	}


	public static void initInstance(Context context) {

		if (instance == null)
			instance = new RestProviderVolley(context);
	}

	private n_2 mRequestQueue;


	private RestProviderVolley(final Context context) {

		Context appContext = context.getApplicationContext();

		BasicNetwork network = new BasicNetwork(new HurlStack());
		File cacheDir = new File(appContext.getCacheDir(), "volley");
		n_2 newRequestQueue = new n_2(new DiskBasedCache(cacheDir), network);

		// start the queue: stop running dispatchers, then launch the cache dispatcher and the network dispatchers
		c_2 cacheDispatcher = newRequestQueue.i;
		if (cacheDispatcher != null) {
			cacheDispatcher.e = true;
			cacheDispatcher.interrupt();
		}
		for (i_2 networkDispatcher : newRequestQueue.h) {
			if (networkDispatcher != null) {
				networkDispatcher.e = true;
				networkDispatcher.interrupt();
			}
		}
		(newRequestQueue.i = new c_2(newRequestQueue.c, newRequestQueue.d, newRequestQueue.e, newRequestQueue.g)).start();
		for (int i = 0; i < newRequestQueue.h.length; i++) {
			i_2 networkDispatcher = new i_2(newRequestQueue.d, newRequestQueue.f, newRequestQueue.e, newRequestQueue.g);
			newRequestQueue.h[i] = networkDispatcher;
			networkDispatcher.start();
		}
		mRequestQueue = newRequestQueue;
	}


	public void callRestRequest(String completeUrl, final RestCallback callback) {

		m_2 newRequest = new e_2(
				0, completeUrl, new o_2.b_2<String>()
		{
			@Override public void onResponse(String response) {
				if (callback != null)
					callback.postExecute(response);
			}
		}, new o_2.a_2() {

				@Override
				public void onErrorResponse(s_2 error) {
					if (callback != null)
						callback.postExecute(null);
				}
			});

		// add the request to the queue: register it, number it and route it to the cache or network queue
		n_2 requestQueue = this.mRequestQueue;
		newRequest.h = requestQueue;
		synchronized (requestQueue.b) {
			requestQueue.b.add(newRequest);
		}
		newRequest.g = requestQueue.a.incrementAndGet();
		newRequest.a("add-to-queue");
		if (!newRequest.i) {
			requestQueue.d.add(newRequest);
		} else {
			requestQueue.c.add(newRequest);
		}
	}
}
