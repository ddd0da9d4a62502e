/*
 * Order QR-code data set through the four-argument constructor. With no no-argument constructor
 * declared, callers must supply all four strings, and planSum is text rather than a number.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 订单二维码
 */
public class OrcodeEntity extends BaseEntity {

	private static final long serialVersionUID = 2675879711726359100L;
	
	public String modifyReason;
	public String orderNo;
	public String planSum;
	public String workerId;
	
	public OrcodeEntity(String modifyReason,String orderNo,String planSum,String workerId) {
		this.modifyReason=modifyReason;
		this.orderNo=orderNo;
		this.planSum=planSum;
		this.workerId=workerId;
	}
	
}
