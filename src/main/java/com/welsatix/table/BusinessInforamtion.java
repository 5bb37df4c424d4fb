/*
 * Row of business_info_table for a collected merchant, whose id the database generates on insert,
 * with name, address, coordinates, logo and contacts stored as text.
 */
package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName="business_info_table")
public class BusinessInforamtion {
	//本地参数
	@DatabaseField(generatedId = true)
	public int id = 0;//主键，数据库表同步，
	@DatabaseField
	public String cid = "";//服务器有数据时获取的cid
	@DatabaseField
	public String account = "";
	@DatabaseField
	public String name = "";
	@DatabaseField
	public String address = "";
	@DatabaseField
	public String lng = "";
	@DatabaseField
	public String lat = "";
	// 商家logo
	@DatabaseField
	public String logo = "";
	@DatabaseField
	public String telephone = "";
	@DatabaseField
	public String contact = "";
	
	@DatabaseField
	public boolean isUpload = false;
	public String collectTime = "";//收录时间(Y-m-d H:i:s)
	public int auditState = 0;//审核参数，默认为 0 1支持正常 2审核失败 3重审
	public boolean isSelected = false;
	//杂项
	public ArrayList<ImageInfo> imageInfos = null;
	public ArrayList<CertificateImageInfo> imageInfosCertificate = null;
}
