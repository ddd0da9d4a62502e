/*
 * Order requests for a worker: each method posts its arguments under the keys shown to url +
 * fsName through BaseController.post, and the callback gets the parsed reply on the main thread,
 * or null on failure. getRecentOrderForWorker parses into UserEntity, all the others into
 * WorkOrderEntity. Every value, paging numbers and planSum included, is sent as a JSON string, and
 * a null argument still appears as a JSON null.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class OrderController extends BaseController {

	public void getRecentOrderForWorker(String url, String workerId, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId);
	}

	public void getWorkerOrders(String url, String workerId, String status, String fsName, SimpleCallback callback) {
		post(url, fsName, WorkOrderEntity.class, callback, "workerId", workerId, "status", status);
	}

	public void getWorkerWalletOrders(String url, String workerId, String status, String pageNo, String pageSize,
			String fsName, SimpleCallback callback) {
		post(url, fsName, WorkOrderEntity.class, callback, "workerId", workerId, "status", status,
				"pageNo", pageNo, "pageSize", pageSize);
	}

	public void getOrderInfo(String url, String workerId, String orderNo, String flag, String validID, String fsName,
			SimpleCallback callback) {
		post(url, fsName, WorkOrderEntity.class, callback, "workerId", workerId, "orderNo", orderNo, "flag", flag,
				"validID", validID);
	}

	public void updateWorkerStatus(String url, String userId, String workerId, String orderNo, String status,
			String fsName, SimpleCallback callback) {
		// userId goes first in the body, before workerId; the LinkedHashMap in post keeps this
		// order in the JSON.
		post(url, fsName, WorkOrderEntity.class, callback, "userId", userId, "workerId", workerId,
				"orderNo", orderNo, "status", status);
	}

	public void getWorkerQrCode(String url, String workerId, String orderNo, String planSum, String modifyReason,
			String fsName, SimpleCallback callback) {
		post(url, fsName, WorkOrderEntity.class, callback, "workerId", workerId, "orderNo", orderNo,
				"planSum", planSum, "modifyReason", modifyReason);
	}
}
