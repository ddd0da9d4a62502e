package com.solreren.workerhomemanager.entity;

/**
 * 分享信息实体类
 */
public class SharedEntity extends BaseEntity {

	private static final long serialVersionUID = -6202758671221367416L;
	
	public String title;           //标题  
	public String imageUrl;         //地址  
	public String url;				// 链接
	public String site;		        // 发出信息的TAG
	public String siteUrl;		    // 发出信息的链接   
	public String comment;		    // 标注
	public String text;		        // 分享的文本内容  
	public String titleUrl;		    // 标题链接              
	/**
	 * The share payload arrives nested in shareInfo; the outer object's own fields may be unset.
	 */
	public SharedEntity shareInfo;
	public String referCode;		// 推荐码, appended to shareInfo.url to make the share link
	public SharedEntity outDTO;
}
