package com.solreren.workerhomemanager.entity.jpush;

import com.solreren.workerhomemanager.entity.BaseEntity;

/**
 * Push response carrying a result code and message text.
 */
public class JPushEntity extends BaseEntity {
	/**
	 * Fixed serialVersionUID keeps serialized instances readable after field changes.
	 */
	private static final long serialVersionUID = 4442872453661840951L;
	public String code;
	public String message;
}
