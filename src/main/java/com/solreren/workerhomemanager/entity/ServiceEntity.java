/*
 * Describes one service item, or serves as a response container: outDTO nests another instance
 * whose serviceList or baseService lists further ServiceEntity items. servicePrice is a double,
 * while all IDs stay strings.
 */
package com.solreren.workerhomemanager.entity;

import java.util.ArrayList;

/**
 * 服务项的实体类
 */
public class ServiceEntity extends BaseEntity {

	private static final long serialVersionUID = 7942316259273853811L;
	public ArrayList<ServiceEntity> serviceList;
	public ArrayList<ServiceEntity> baseService;
	public String measureName;     //度量单元名称  
	public String measureId;       // 度量单元id      
	public String categoryId;       //服务项id
	public String categoryName;     //服务项名称  
	public String categoryImgurl;   //地址  
	public String categoryInfo;     //备注  
	public String categoryUrl;      //目录连接  
	public int measureType;
	public double servicePrice;     //价格
	public String typeName;   
	public String shortName; 
	public ServiceEntity outDTO;
}
