package com.solreren.workerhomemanager.core.callback;

/**
 * Answer of a controller call, on the main thread: the parsed entity, or null when the request
 * failed.
 */
public interface SimpleCallback {
	void onCallback(Object data);
}
