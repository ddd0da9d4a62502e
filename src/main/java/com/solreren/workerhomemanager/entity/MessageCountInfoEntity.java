/*
 * Per-user message and order counts; both int fields stay 0 until set.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 消息数量信息实体类
 */
public class MessageCountInfoEntity extends BaseEntity {

	private static final long serialVersionUID = -8698443170369201325L;	
	public String userID;
	public int msgCount;
	public int orderCount;
}
