/*
 * Posts only workerId to url + fsName; the callback receives the parsed WalletEntity on the main
 * thread, or null on failure.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.WalletEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class WalletController extends BaseController {

	public void getWorkerMoney(String url, String workerId, String fsName, SimpleCallback callback) {
		post(url, fsName, WalletEntity.class, callback, "workerId", workerId);
	}
}
