/*
 * Keeps process-wide state in static fields: onCreate stores the Application so getContext can
 * hand it out, and getContext returns null if called before onCreate. The LogController and the
 * one RequestQueue are built on first request. Both getters are synchronized, so concurrent first
 * calls create a single object and every later call returns that same object.
 */
package com.solreren.workerhomemanager;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.solreren.workerhomemanager.controller.LogController;
import com.solreren.workerhomemanager.util.AttPathUtils;

import java.io.File;

public class MainApplication extends Application {

	private static MainApplication instance;
	private static LogController logController;
	private static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static synchronized LogController getLogController() {
		if (logController == null) {
			logController = new LogController();
		}
		return logController;
	}

	/**
	 * The one request queue of the app. Its disk cache (the downloaded pictures) lives in the
	 * "bitmap" folder that the settings screen measures and clears.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			File cacheDir = new File(AttPathUtils.getInternalDir(), "bitmap");
			requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			// Starting the queue launches its cache and network threads; without it, added
			// requests would never be dispatched.
			requestQueue.start();
		}
		return requestQueue;
	}
}
