/*
 * Forwards debug messages to Android's log under the caller's tag.
 */
package com.solreren.workerhomemanager.util;

import android.util.Log;

public class CLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
