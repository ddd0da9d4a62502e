package com.solreren.workerhomemanager.entity;

/**
 * 阿里云请求返回实体类
 */
public class AliEntity extends BaseEntity {

	private static final long serialVersionUID = -2411214936657458293L;
	/**
	 * Payload arrives in nested instances of this same class, so readers go through outDTO or
	 * aliPayKey to reach these fields.
	 */
	public AliEntity aliPayKey;			//支付宝转换钥匙
	public String accessKey;			//阿里云OSS访问ID
	public String accessKeySecret;		//阿里云OSS访问秘钥 
	public String privateKey;			//私钥
	public String bucket;				//阿里云OSS上传控件名称
	public String bucketUrl;			//阿里云OSS上传控件地址
	public String url;					//申请提现请求地址
	public String orderNO;				//订单号
	public double price;				//支付金额
	public String partner;				//支付信息
	public String seller;				//支付信息
	public String subject;				//标题
	public String body;					//说明
	public String validID;             //身份证产生的ID
	public AliEntity outDTO;
	
}
