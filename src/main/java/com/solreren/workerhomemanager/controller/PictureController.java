package com.solreren.workerhomemanager.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.solreren.workerhomemanager.MainApplication;

public class PictureController {

	/**
	 * The picture of this url as the image loader stored it in the request queue's disk cache, or
	 * null when it was never downloaded (or the cache was cleared).
	 */
	public Bitmap getLocCache(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Cache.Entry entry = MainApplication.getRequestQueue().getCache().get(url);
		if (entry == null || entry.data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
	}
}
