/*
 * Posts workerId and validID to url + fsName; the callback receives the parsed UcInfoEntity on the
 * main thread, or null on failure.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UcInfoEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class MessageController extends BaseController {

	public void getUcInfo(String url, String workerId, String validID, String fsName, SimpleCallback callback) {
		post(url, fsName, UcInfoEntity.class, callback, "workerId", workerId, "validID", validID);
	}
}
