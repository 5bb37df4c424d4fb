package com.welsatix.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 商家详情广告图片实体类 **/
//广告
@DatabaseTable(tableName="adImagesTable")
public class AdImage implements Serializable{

	private static final long serialVersionUID = -6802852867040778441L;
	
	@DatabaseField(id = true)
	public int pic_id = 0;//主键
	@DatabaseField
	public String  url = "";//点击跳转到SDK 或者h5页面 链接
	@DatabaseField
	public String  img = "";//图片
	// adv_type 广告位 header，common
	public String  adv_type = "";//哪个页面post那个类型
	public int jump_way = 0;//跳转方式 1、跳转SDK页面，2、跳转h5页面	
    public int extra_id = 0;//额外商家id ，当跳转方式是1时，跳转到商家详情页面，extra_id  
	public String title = "";//标题该字段不可缺省
	
}
