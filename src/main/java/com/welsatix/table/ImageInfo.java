/*
 * Merchant image row keyed by a generated id, tied to its merchant by an int cid, with its file
 * path and stored isUpload flag.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="imageinfo_table")
public class ImageInfo {
	//本地参数
	@DatabaseField(generatedId = true)
	public int id;//主键，数据库表同步，
	@DatabaseField
	public int cid;//跟外键关联的cid
	@DatabaseField
	public String img;//文件地址
	@DatabaseField
	public boolean isUpload=false;
}
