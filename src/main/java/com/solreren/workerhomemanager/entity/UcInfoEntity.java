/*
 * Customer-service account details: outDTO nests another instance whose ucInfo holds the account
 * ID, nickname, app and client credentials, staff ID and company phone.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 客服账号信息实体类
 */
public class UcInfoEntity extends BaseEntity {

	private static final long serialVersionUID = -8698443170369201325L;
	
	public UcInfoEntity outDTO;
	public UcInfoEntity ucInfo;
	public String userUcId;
	public String userUcnickname;
	public String appKey;
	public String clientId;
	public String clientSecret;
	public String userUcpwd;
    public String serviceStaffId;  // 客服ID     
    public String compTel;	       // 公司电话
}
