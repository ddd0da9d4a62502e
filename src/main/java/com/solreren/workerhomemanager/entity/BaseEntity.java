/*
 * Common base for server responses: a success flag plus a list of error messages. getErrorMsg
 * returns the first message, or a fixed fallback text when the list is null or empty.
 */
package com.solreren.workerhomemanager.entity;

import java.io.Serializable;
import java.util.List;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 2336647566504414823L;
	public boolean success;
	public static class Exceptions {
		public String message;
	}
	public List<Exceptions> msgList;
	public String getErrorMsg() {
		return msgList != null && !msgList.isEmpty() ? msgList.get(0).message : "网络或服务器异常,请稍后再试";
	}
}
