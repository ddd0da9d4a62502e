/*
 * Response wrapper: outDTO nests another instance, and that instance's msgCount holds the counts.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 消息数量实体类
 */
public class MessageCountEntity extends BaseEntity {

	private static final long serialVersionUID = -8698443170369201325L;	
	public MessageCountInfoEntity msgCount;
	public MessageCountEntity outDTO;
}
