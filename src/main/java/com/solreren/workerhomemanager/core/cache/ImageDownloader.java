package com.solreren.workerhomemanager.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.solreren.workerhomemanager.MainApplication;

/**
 * The app's one picture loader: Volley's ImageLoader over the shared request queue, with the
 * decoded bitmaps of the last few pictures kept in memory.
 */
public class ImageDownloader {

	private static ImageDownloader instance;
	private final ImageLoader imageLoader;

	private ImageDownloader() {
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(MainApplication.getRequestQueue(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
