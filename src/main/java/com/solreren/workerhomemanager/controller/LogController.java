package com.solreren.workerhomemanager.controller;

public class LogController extends BaseController {

	/** Fire and forget: the reply is not read. */
	public void doLog(String url, String userId, String message, String fsName) {
		post(url, fsName, Object.class, null, "userId", userId, "message", message);
	}
}
