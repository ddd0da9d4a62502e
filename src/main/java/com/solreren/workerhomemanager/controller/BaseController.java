package com.solreren.workerhomemanager.controller;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared by every controller: POST url + fsName with a JSON object of the named arguments, parse
 * the reply into the given entity class, answer on the main thread (null on any failure).
 */
abstract class BaseController {

	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** keyValues: name1, value1, name2, value2, ... */
	static void post(String url, String fsName, final Class<?> type, final SimpleCallback callback,
			Object... keyValues) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		JsonRequest<Object> request = new JsonRequest<Object>(Request.Method.POST, url + fsName, GSON.toJson(body),
				new Response.Listener<Object>() {
					@Override
					public void onResponse(Object response) {
						if (callback != null) {
							callback.onCallback(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback.onCallback(null);
						}
					}
				}) {
			@Override
			protected Response<Object> parseNetworkResponse(NetworkResponse response) {
				try {
					String json = new String(response.data,
							Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
					Object entity = GSON.fromJson(json, type);
					if (entity == null) {
						return Response.error(new ParseError(response));
					}
					return Response.success(entity, null);
				} catch (RuntimeException e) {
					return Response.error(new ParseError(e));
				}
			}
		};
		// A POST changes state on the server: never resent, never answered from the cache.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		request.setShouldCache(false);
		MainApplication.getRequestQueue().add(request);
	}
}
