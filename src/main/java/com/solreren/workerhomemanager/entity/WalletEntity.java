/*
 * Wallet and sign-in data under outDTO. Every amount, count and timestamp is held as a String, so
 * callers must parse it before doing arithmetic or comparisons.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 钱包实体类
 */
public class WalletEntity extends BaseEntity {
	private static final long serialVersionUID = 2443954756737497711L;	
	
	public String incomeSum;
	public String amount;
	public String incomeCanuse;
	public String incomeUsed;
    /**
     * Dates such as lastSignDate and createTs stay as raw strings; nothing here parses them.
     */
    public String lastSignDate;
	public String signTimes;
	public String signSum;
	public String delFlg;
	public String modifyUsr;
	public String modifyTs;
    public String workerID;
	public String loginToken;
	public String lastLoginDate;
	public String referBftimes;
	public String referBtimes;
	public String verifyToken;
    public String createTs;
    public String createUsr;
	public String validToken;
	public String rollSum;
	public String rolledSum ;
	public String canrollTimes;	
	public String qrCode;	
    
    public WalletEntity outDTO;
}
