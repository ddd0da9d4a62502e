/*
 * Sends versionName, appType, imei, workerId and the two reserved values, in that key order, to
 * url + fsName; the callback gets the parsed UpgradeEntity, or null when the request or parsing
 * fails.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UpgradeEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class UpgradeController extends BaseController {

	public void reqUpgrade(String url, String versionName, String appType, String imei, String workerId,
			String reserved1, String reserved2, String fsName, SimpleCallback callback) {
		post(url, fsName, UpgradeEntity.class, callback, "versionName", versionName, "appType", appType,
				"imei", imei, "workerId", workerId, "reserved1", reserved1, "reserved2", reserved2);
	}
}
