/*
 * Two skill requests keyed by workerId and categoryID, both parsed into UserEntity, with null
 * passed to the callback on failure: oprWorkerSkill also sends certificateUrl, skillLevel and
 * skillYears, while delWorkerSkill sends only the two keys.
 */
package com.solreren.workerhomemanager.controller;

import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;

public class SkillController extends BaseController {

	public void oprWorkerSkill(String url, String workerId, String categoryID, String certificateUrl,
			String skillLevel, String skillYears, String fsName, SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "categoryID", categoryID,
				"certificateUrl", certificateUrl, "skillLevel", skillLevel, "skillYears", skillYears);
	}

	public void delWorkerSkill(String url, String workerId, String categoryID, String fsName,
			SimpleCallback callback) {
		post(url, fsName, UserEntity.class, callback, "workerId", workerId, "categoryID", categoryID);
	}
}
