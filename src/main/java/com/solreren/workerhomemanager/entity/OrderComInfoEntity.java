/*
 * One comment attached to an order: a file link, category and user-type codes as ints, the
 * author's ID and a note.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 订单评价实体类
 */
public class OrderComInfoEntity extends BaseEntity{

	private static final long serialVersionUID = 7230860419110195825L;
	public String fileUrl;  // 图片链接
	public int comType ;	//评论分类
	public String userId; 	//评分用户ID
	public String memo; 	//评分说明
	public int userType;
}
