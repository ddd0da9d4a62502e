/*
 * Worker account requests, all answered as UserEntity: counts, worker info and its update,
 * feedback, and the picUrl or imageUrl of uploaded pictures. Each method posts its arguments under
 * the keys shown to url + fsName through BaseController.post. The callback then gets the parsed
 * entity on the main thread, or null when the request or parsing fails.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class UserController extends BaseController {

	public void getCount(String url, String workerId, String validID, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "validID", validID);
	}

	public void getMsgReadCount(String url, String workerId, String validID, String orderNo, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "validID", validID, "orderNo", orderNo);
	}

	public void getWorkerInfo(String url, String workerId, String validID, String accessFlg, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "validID", validID,
				"accessFlg", accessFlg);
	}

	public void updateWorker(String url, String workerId, String token, String surName, String givenname,
			String gender, String bankNo, String bankCode, String idNo, String userSign, UserEntity address,
			String fsName, SimpleCallback callback) {
		// address is an object, not a string: Gson writes it as a nested JSON object under
		// "address", and with serializeNulls a null address still appears as "address": null.
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "token", token, "surName", surName,
				"givenname", givenname, "gender", gender, "bankNo", bankNo, "bankCode", bankCode, "idNo", idNo,
				"userSign", userSign, "address", address);
	}

	public void uploadHdpic(String url, String workerId, String validID, String picUrl, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "validID", validID, "picUrl", picUrl);
	}

	public void addFeedback(String url, String workerId, String feedback, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "feedback", feedback);
	}

	public void uploadImage(String url, String workerId, String orderNo, String validID, String imageUrl,
			String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "orderNo", orderNo, "validID", validID,
				"imageUrl", imageUrl);
	}

	public void uploadImageMemo(String url, String workerId, String memo, String userId, String orderNo,
			String validID, String imageUrl, String fsName, SimpleCallback callback) {
		// This is the same body as uploadImage plus memo and userId, inserted before orderNo, so
		// the JSON key order differs from uploadImage.
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "memo", memo, "userId", userId,
				"orderNo", orderNo, "validID", validID, "imageUrl", imageUrl);
	}
}
