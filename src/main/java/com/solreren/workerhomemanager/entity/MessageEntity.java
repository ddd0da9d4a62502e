/*
 * Describes one message, or serves as a response container: outDTO nests another instance whose
 * msgInfo holds one message and msgInfoList holds many. readFlg is a string, not a boolean.
 */
package com.solreren.workerhomemanager.entity;

import java.util.ArrayList;

/**
 * 消息实体类
 */
public class MessageEntity extends BaseEntity {

	private static final long serialVersionUID = 473903638221870304L;
	public MessageEntity msgInfo;
	public ArrayList<MessageEntity> msgInfoList;
	public String msgID;
	public String msgTitle;            // 消息标题 
	public String msgContext;          // 消息内容     
	public String readFlg;		       // 阅读标记       
	public MessageEntity outDTO;
}
