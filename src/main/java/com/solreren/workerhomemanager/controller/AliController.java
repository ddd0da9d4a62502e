/*
 * Posts workerId and validID to url + fsName through BaseController.post; the callback gets the
 * parsed AliEntity on the main thread, or null on failure.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.AliEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class AliController extends BaseController {

	public void getUploadKey(String url, String workerId, String validID, String fsName, SimpleCallback callback) {
		post(url, fsName, AliEntity.class, callback, "workerId", workerId, "validID", validID);
	}
}
