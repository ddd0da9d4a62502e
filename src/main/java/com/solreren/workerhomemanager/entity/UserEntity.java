/*
 * One class covers several payloads: user profile, worker info, an address, skills and bank
 * details. outDTO, userAddress and workerInfo each nest a further UserEntity for one of those
 * parts. Flags such as isNeedPwd and isSuccess are strings, not booleans.
 */
package com.solreren.workerhomemanager.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户实体类
 */
public class UserEntity extends BaseEntity {

	private static final long serialVersionUID = 5922728656181598785L;
	public UserEntity outDTO;
	public UserEntity userAddress;
	public UserEntity workerInfo;
	/**
	 * workerID, workerId and userID are distinct fields, so reading a spelling the payload did not
	 * fill yields null.
	 */
	public String workerID;
        public String phone; //用户电话
        public String picUrl; //头像链接
        public String keyWords; //标签
        public String token;   //用户Token值   
        public String referCode;
        public String  isNeedPwd;//是否需要密码
        public String  isNeedRefer;//是否需要推荐码
        public String  isSuccess;//是否成功
        public String  userSign;//用户签名
        
        public String addressId;	   //地址ID
	    public String addressInfo;	//地址信息		
	    public String addressProvince; //省份
	    public String addressCity;     //城市
	    public String addressDistrict; //县区
	    public String addressStreet;   //街道
	    public String addressCountry;  //国家
	    public String surname;		   //姓
	    public String givenName;	   //名
	    public String nickname;	   //小名
	    public String userHdpic;	   //头像地址
	    public String userType;	   //用户类型
	    public ArrayList<String> orderList;
	    
	    public String categoryId;   //分类编号
	    public String categoryName; //分类名称  
	    /**
	     * Each skill entry is itself a UserEntity, using categoryId, skillLevel, skillYears and
	     * certificateUrl.
	     */
	    public List<UserEntity> skillInfo;  //技能信息
	    /**
	     * givenname and givenName are separate fields with different capitalisation.
	     */
	    public String givenname;//上传图片专用
	    public String workerId;//师傅的ID
	    public String skillLevel;
	    public String skillYears;
	    public String certificateUrl;
	    
	    public String idNo; //身份证号
		public String gender; //性别
		public String mail; //邮箱
		public String bankNo; //银行卡号
		public String userID;
		public String bankName;//开户行信息  
		public String bankCode;//开户网点号
		
		public MessageCountInfoEntity msgCount;
}
