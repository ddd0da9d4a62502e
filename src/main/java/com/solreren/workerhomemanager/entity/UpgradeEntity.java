/*
 * Upgrade-check result inside outDTO: update says whether a newer build exists, and needupdate
 * whether it is forced.
 */
package com.solreren.workerhomemanager.entity;

/**
 * 升级请求返回实体类
 */
public class UpgradeEntity extends BaseEntity {

	private static final long serialVersionUID = -3852195373619126275L;
	public boolean update;		// 是否需要升级
	public boolean needupdate;	// 是否强制升级
	public String descrip; 		// 升级说明
	public String downloadUrl; 	// 下载地址
	public UpgradeEntity outDTO;
}
