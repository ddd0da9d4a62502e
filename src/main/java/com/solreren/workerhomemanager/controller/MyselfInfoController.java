/*
 * Three message requests for a worker, all parsed into MyselfInformation: a paged list, and two
 * that post the same msgID and workerId body, so only fsName makes getMsgInfo differ from
 * readMessage. Each callback gets the entity, or null when the request fails.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.MyselfInformation;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class MyselfInfoController extends BaseController {

	/** pageNo is the offset of the first row (0, 10, 20 ...). */
	public void resMInfoList(String url, String pageNo, String pageSize, String workerId, String fsName,
			SimpleCallback callback) {
		post(url, fsName, MyselfInformation.class, callback, "pageNo", pageNo, "pageSize", pageSize,
				"workerId", workerId);
	}

	public void getMsgInfo(String url, String msgID, String workerId, String fsName, SimpleCallback callback) {
		post(url, fsName, MyselfInformation.class, callback, "msgID", msgID, "workerId", workerId);
	}

	public void readMessage(String url, String msgID, String workerId, String fsName, SimpleCallback callback) {
		post(url, fsName, MyselfInformation.class, callback, "msgID", msgID, "workerId", workerId);
	}
}
