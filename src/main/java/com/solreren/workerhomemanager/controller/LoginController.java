/*
 * Login, registration and password requests, all parsed into UserEntity. Each method posts its
 * arguments under the keys shown to url + fsName via BaseController.post, and the callback gets
 * the entity on the main thread or null on any failure. checkValidCode and loLoginWithVolid send
 * the same body, so only fsName tells the server which to do.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class LoginController extends BaseController {

	public void reqValid(String url, String phone, String forgetPwd, String accessFlg, String fsName,
			SimpleCallback callback) {
		// Only this request sends the number under "phone"; the others use "mobile".
		post(url, fsName, UserEntity.class, callback, "phone", phone, "forgetPwd", forgetPwd, "accessFlg", accessFlg);
	}

	public void checkValidCode(String url, String mobile, String validCode, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "mobile", mobile, "validCode", validCode);
	}

	public void loLoginWithVolid(String url, String mobile, String validCode, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "mobile", mobile, "validCode", validCode);
	}

	public void loLogin(String url, String mobile, String pwd, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "mobile", mobile, "pwd", pwd);
	}

	public void reqRegist(String url, String mobile, String validCode, String pwd, String flag, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "mobile", mobile, "validCode", validCode, "pwd", pwd,
				"flag", flag);
	}

	public void updatePwd(String url, String mobile, String validCode, String pwd, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "mobile", mobile, "validCode", validCode, "pwd", pwd);
	}
}
