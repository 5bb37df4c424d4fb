/*
 * Shared ORMLite columns for area rows: parent id, level and name, inherited by Place and
 * BlankArea so each table gets them.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/** 地区基类：省、市、区域共用字段 **/
public class AreaBase implements Serializable {
	private static final long serialVersionUID = -7070900897658536427L;
	@DatabaseField
	public int pid = 0;	
	@DatabaseField
	//1: 中国  2:省，3：市， 4：区域
	public int level = 0;
	@DatabaseField
	public String name = null;//地区名称
}
