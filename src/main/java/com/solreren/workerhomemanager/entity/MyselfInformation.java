/*
 * Has the same field layout as MessageEntity but is a separate type, so its outDTO, msgInfo and
 * msgInfoList nest only MyselfInformation objects.
 */
package com.solreren.workerhomemanager.entity;

import java.util.ArrayList;

/**
 * 个人消息实体类
 */
public class MyselfInformation extends BaseEntity {
	private static final long serialVersionUID = -4737430869385498758L;
	public MyselfInformation msgInfo;
	public ArrayList<MyselfInformation> msgInfoList;
	public String msgID;
	public String msgTitle;            // 消息标题 
	public String msgContext;          // 消息内容     
	public String readFlg;		       // 阅读标记       
	public MyselfInformation outDTO;
}
