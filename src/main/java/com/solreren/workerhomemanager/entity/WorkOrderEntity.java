/*
 * Describes a work order, or serves as a response container: outDTO nests another instance whose
 * orderInfo holds one order and orderList holds many. Attached comments and assigned workers come
 * as arrays. Status, payment and money fields are codes or amounts kept as strings, as the inline
 * notes describe.
 */
package com.solreren.workerhomemanager.entity;

import java.util.ArrayList;

/**
 * 工作订单实体类
 */
public class WorkOrderEntity extends BaseEntity{

	private static final long serialVersionUID = -8864975680438056303L;
	
	public WorkOrderEntity outDTO;
	public OrderComInfoEntity[] comInfo;  // 附件DTO
	public WorkerInfo[]  workerInfo; // 服务工种信息
	public WorkOrderEntity orderInfo;
	public String detailID;
	public String orderNo;
	public String planSum;	
	public String nickname;	
	public String surname; 
	public String givenname;
	public String shortName; 
	public String userAddressCity;
	public String userAddressCityCode;
	public String userAddressDistrict; 
	public String userAddressCountry; 
	public String userAddressInfo;
	public String userAddressProvince;
	public String userAddressStreet;	
	public String qrCode;			

	public ArrayList<WorkOrderEntity> orderList;
    /**
     * priceMax and priceMin are display text, kept apart from planSum and actualSum.
     */
    public String priceMax;   //价格上限 ,展示使用 
    public String priceMin;   //价格下限,展示使用   
    public String preorderTime;//预约时间  
	public String orderTime;//最后更新时间
	public String userID;//用户ID
    
	public String type;//类型
    public String actualSum;  // 实际支付金额  
    public String actualPay;
    /**
     * The codes are strings such as "2" for paid, so compare them with equals rather than as
     * numbers.
     */
    public String status   ;  //  "状态，0：发布待抢，1：抢单成功，2：支付成功，3：用户挑选工人中 "  
    public String workerStatus ;   //   执行结果，0：执行中，1：执行完毕，2：取消   
    public String payType;  // 支付种类0微信，1支付宝 ，2红包
    public String payStatus; // 支付状态 0未支付，1支付成功，2支付失败   
    public String addressInfo;       //地址信息      
    public String licensePlate;    //车牌号  
    public String modifyReason; //更改理由 
    public String contactName;      //联系人   
    public String contactTel; //  联系电话    
    /**
     * userId and userID are separate fields with different capitalisation.
     */
    public String userId;   //最近点工gps记录ID
    
    public String categoryID;   //服务项id 
    public String memo;
    public String preferential;   //  本单优惠金额  
    public String pointUsed;                   // 本单使用积分 
    public String paidDeposit;                   // 已支付保证金  
    
}
