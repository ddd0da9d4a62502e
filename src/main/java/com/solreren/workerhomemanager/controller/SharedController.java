package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.SharedEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class SharedController extends BaseController {

	/** the worker's share info: outDTO.referCode and outDTO.shareInfo (title, text, url) */
	public void getSharedInfo(String url, String workerId, String fsName, SimpleCallback callback) {
		post(url, fsName, SharedEntity.class, callback, "workerId", workerId);
	}
}
